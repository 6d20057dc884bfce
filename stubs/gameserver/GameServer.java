package gameserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.fennemex.hub.library.Game;
import uk.co.fennemex.hub.library.HubUtilities;
import uk.co.fennemex.hub.library.Player;
import uk.co.fennemex.hub.library.PlayerMessage;

/**
 * Stand-in for the game server (not the real one): a small TCP server that speaks PlayerClient's
 * line protocol and keeps players, invitations, games, hands, packs, red threes, moves, statuses
 * and announcements in memory. The client sends "CMD!field!...!"; the server answers "A", then
 * "!CMD!CODE!DATA!", then reads the client's "A". CODE is 0 for done or found, -1 for refused or
 * not (yet) there.
 *
 * Start: java -cp target/classes:target/test-classes gameserver.GameServer [announcement ...]
 */
public class GameServer
{
	public static final int PORT = 5050;
	private static final int LOGGED_OFF = 0;
	private static final int LOGGED_ON = 1;
	private static final int WAITING = 2;
	private static final int ACCEPTED = 3;

	private final Map<String, Player> players = new HashMap<String, Player>();
	/** Invited player to inviter. */
	private final Map<String, String> invitations = new HashMap<String, String>();
	/** Inviters whose invitation was declined. */
	private final ArrayList<String> declined = new ArrayList<String>();
	private final ArrayList<String> randomPool = new ArrayList<String>();
	private final Map<String, Game> games = new HashMap<String, Game>();
	/** Hands, packs, red threes, moves and statuses, by a key made of the request's fields. */
	private final Map<String, String> store = new HashMap<String, String>();
	private final ArrayList<String> announcements = new ArrayList<String>();
	private ServerSocket serverSocket;

	/** Adds an announcement; its id is its number, counting from 1. */
	public synchronized void addAnnouncement(String text)
	{
		announcements.add(text);
	}

	/** Listens on the port in a background thread, one thread per client. */
	public void start(int port) throws IOException
	{
		serverSocket = new ServerSocket(port);
		Thread acceptor = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable()
						{
							public void run()
							{
								serve(socket);
							}
						}).start();
					}
				}
				catch (IOException e)
				{
					// The server socket was closed.
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException
	{
		serverSocket.close();
	}

	private void serve(Socket socket)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			String line;
			while ((line = in.readLine()) != null)
			{
				if (line.equals("A"))
				{
					continue;
				}
				PlayerMessage msg = new PlayerMessage(HubUtilities.decrypt(line));
				String[] answer;
				try
				{
					answer = answer(msg);
				}
				catch (RuntimeException e)
				{
					// A request with missing or malformed fields is refused.
					answer = reply(false, null);
				}
				out.write("A");
				out.newLine();
				out.write(HubUtilities.encrypt("!" + msg.getPart(0) + "!" + answer[0] + "!" + answer[1] + "!"));
				out.newLine();
				out.flush();
			}
			socket.close();
		}
		catch (IOException e)
		{
			// The client went away.
		}
	}

	private static String[] reply(boolean done, String data)
	{
		return new String[] {done ? "0" : "-1", data == null ? "" : data};
	}

	private String get(String key)
	{
		return store.get(key);
	}

	/** Answers one request: the code and the data. */
	synchronized String[] answer(PlayerMessage m)
	{
		int cmd = Integer.parseInt(m.getPart(0));
		String a = m.getPart(1);
		String b = m.getPart(2);
		String c = m.getPart(3);
		String d = m.getPart(4);
		Player p = players.get(a);
		switch (cmd)
		{
			case 1:
			case 4:
				if (p != null && p.getPasswd().equals(b))
				{
					p.setStatus(LOGGED_ON);
					return reply(true, null);
				}
				return reply(false, null);
			case 2:
				if (p != null || !HubUtilities.checkWhitelist(a) || b == null)
				{
					return reply(false, null);
				}
				p = new Player();
				p.setUserName(a);
				p.setPasswd(b);
				p.setStatus(LOGGED_ON);
				players.put(a, p);
				return reply(true, null);
			case 3:
				if (p != null && p.getPasswd().equals(b) && c != null)
				{
					p.setPasswd(c);
					return reply(true, null);
				}
				return reply(false, null);
			case 5:
			{
				Player them = players.get(b);
				if (p == null || them == null || them.getStatus() == LOGGED_OFF || a.equals(b))
				{
					return reply(false, null);
				}
				invitations.put(b, a);
				declined.remove(a);
				p.setStatus(WAITING);
				p.setOpponent(b);
				return reply(true, null);
			}
			case 35:
				return reply(invitations.containsKey(a), invitations.get(a));
			case 9:
				// Accepting needs an invitation still pending.
				if (p == null || (Integer.parseInt(b) == ACCEPTED && !invitations.containsKey(a)))
				{
					return reply(false, null);
				}
				p.setStatus(Integer.parseInt(b));
				if (p.getStatus() == ACCEPTED)
				{
					p.setOpponent(invitations.remove(a));
				}
				return reply(true, null);
			case 36:
				if (b != null && b.equals(invitations.get(a)))
				{
					invitations.remove(a);
					declined.add(b);
					return reply(true, null);
				}
				return reply(false, null);
			case 37:
			{
				Player them = players.get(b);
				if (declined.remove(a))
				{
					return reply(false, "declined");
				}
				return reply(them != null && them.getStatus() == ACCEPTED && a.equals(them.getOpponent()), null);
			}
			case 6:
				if (p == null)
				{
					return reply(false, null);
				}
				p.setStatus(WAITING);
				p.setOpponent(null);
				if (!randomPool.contains(a))
				{
					randomPool.add(a);
				}
				return reply(true, null);
			case 8:
				if (p != null && p.getOpponent() != null && !randomPool.contains(a))
				{
					return reply(true, p.getOpponent());
				}
				for (String other : randomPool)
				{
					if (p != null && !other.equals(a))
					{
						randomPool.remove(other);
						randomPool.remove(a);
						p.setOpponent(other);
						players.get(other).setOpponent(a);
						return reply(true, other);
					}
				}
				return reply(false, null);
			case 34:
				return reply(p != null && players.containsKey(b) && b.equals(p.getOpponent()) && a.equals(players.get(b).getOpponent()), null);
			case 7:
				randomPool.remove(a);
				invitations.values().remove(a);
				if (p != null)
				{
					p.setStatus(LOGGED_ON);
					p.setOpponent(null);
				}
				return reply(p != null, null);
			case 10:
				return reply(p != null, p == null ? null : String.valueOf(p.getStatus()));
			case 11:
			{
				// One game for the pair until it ends; player 0 is the name that sorts first.
				String first = a.compareTo(b) < 0 ? a : b;
				String second = first.equals(a) ? b : a;
				String key = "game/" + first + "/" + second;
				String id = get(key);
				if (id == null || "ended".equals(get("status/" + id)) || "left".equals(get("status/" + id)))
				{
					Game game = new Game(games.size() + 1);
					game.setPlayer(0, first);
					game.setPlayer(1, second);
					id = String.valueOf(game.getId());
					games.put(id, game);
					store.put(key, id);
				}
				// Both players are in a game now.
				for (String name : new String[] {a, b})
				{
					if (players.containsKey(name))
					{
						players.get(name).setStatus(ACCEPTED);
					}
				}
				return reply(true, id);
			}
			case 12:
			case 14:
			case 16:
			case 18:
				// Game, hand, the formatted cards, to.
				store.put((cmd + 1) + "/" + a + "/" + b + (cmd == 12 ? "/" + d : ""), c);
				return reply(true, null);
			case 13:
			case 15:
			case 17:
			case 19:
			{
				String cards = get(cmd + "/" + a + "/" + b + (cmd == 13 ? "/" + c : ""));
				return reply(cards != null, cards);
			}
			case 20:
				store.put("status/" + a, b);
				return reply(true, null);
			case 21:
				return reply(get("status/" + a) != null, get("status/" + a));
			case 22:
			{
				// Game, hand, move, to, move count.
				store.put("move/" + a + "/" + b + "/" + d + "/" + m.getPart(5), c);
				Game game = games.get(a);
				if (game != null)
				{
					game.setMoveCount(game.getMoveCount() + 1);
				}
				return reply(true, null);
			}
			case 23:
				return reply(get("move/" + a + "/" + b + "/" + c + "/" + d) != null, get("move/" + a + "/" + b + "/" + c + "/" + d));
			case 24:
				// Player, game, status.
				store.put("player/" + b + "/" + a, c);
				return reply(true, null);
			case 25:
				store.put("waiting/" + b + "/" + a, "1");
				return reply(true, null);
			case 26:
				store.put("player/" + a + "/" + b, c);
				return reply(true, null);
			case 33:
				store.put("player/" + a + "/" + b, c);
				store.put("hand/" + a + "/" + b, d);
				return reply(true, null);
			case 27:
				return reply(get("player/" + a + "/" + b) != null, get("player/" + a + "/" + b));
			case 32:
			{
				String hand = get("hand/" + a + "/" + b);
				return reply(hand != null && Integer.parseInt(hand) >= Integer.parseInt(c), hand);
			}
			case 29:
				if (p != null)
				{
					p.setStatus(LOGGED_OFF);
					p.setOpponent(null);
				}
				randomPool.remove(a);
				invitations.values().remove(a);
				return reply(p != null, null);
			case 30:
				return reply(announcements.size() > Integer.parseInt(b), String.valueOf(announcements.size()));
			case 31:
			{
				int id = Integer.parseInt(b);
				return reply(id >= 1 && id <= announcements.size(), id >= 1 && id <= announcements.size() ? announcements.get(id - 1) : null);
			}
			default:
				return reply(false, null);
		}
	}

	public static void main(String[] args) throws Exception
	{
		GameServer server = new GameServer();
		for (String text : args)
		{
			server.addAnnouncement(text);
		}
		server.start(PORT);
		System.out.println("Game server stand-in listening on port " + PORT);
		Thread.currentThread().join();
	}
}
