package uk.co.fennemex.canastaroyalefree;

/** A class that wraps a number of possible event types
 * and objects into a single event for passing into the event
 * queue.  */
public class Message
{
	/**
	 * Slots that no constructor argument fills stay null. The sender and the receiver must agree,
	 * per messageType, on which slots are used and what type each one holds, because the getters
	 * return plain Object and callers must cast.
	 */
	private int messageType;
	private Object obj1;
	private Object obj2;
	private Object obj3;
	private Object obj4;
	private Object obj5;
	
	/** Constructs an event with one parameter. */
	public Message(int type, Object object1)
	{
		messageType = type;
		obj1 = object1;
	}
	
	/** Constructs an event with two parameters. */
	public Message(int type, Object object1, Object object2)
	{
		messageType = type;
		obj1 = object1;
		obj2 = object2;
	}
	
	/** Constructs an events with three parameters. */
	public Message(int type, Object object1, Object object2, Object object3)
	{
		messageType = type;
		obj1 = object1;
		obj2 = object2;
		obj3 = object3;
	}
	
	/** Constructs an events with four parameters. */
	public Message(int type, Object object1, Object object2, Object object3, Object object4)
	{
		messageType = type;
		obj1 = object1;
		obj2 = object2;
		obj3 = object3;
		obj4 = object4;
	}
	
	/** Constructs an events with five parameters. */
	public Message(int type, Object object1, Object object2, Object object3, Object object4, Object object5)
	{
		messageType = type;
		obj1 = object1;
		obj2 = object2;
		obj3 = object3;
		obj4 = object4;
		obj5 = object5;
	}
	
	/** Returns the message type. */
	public int getMessageType()
	{
		return messageType;
	}
	
	/** Returns the first parameter. */
	public Object getObject1()
	{
		return obj1;
	}
	
	/** Returns the second parameter. */
	public Object getObject2()
	{
		return obj2;
	}
	
	/** Returns the third parameter. */
	public Object getObject3()
	{
		return obj3;
	}
	
	/** Returns the forth parameter. */
	public Object getObject4()
	{
		return obj4;
	}
	
	/** Returns the fifth parameter. */
	public Object getObject5()
	{
		return obj5;
	}
}
