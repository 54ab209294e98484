package abc;

/**
 * One scan of an enemy in bInfoLog's linked list, with the features the pattern match compares.
 */
public class bInfo
{
	public double x;
	public double y;
	/** Heading, turned by 180 degrees while the enemy drives backwards. */
	public double d;
	/** Absolute velocity. */
	public double v;
	/** Time relative to the log's startTime. */
	public long t;
	
	/** Distance to me. */
	public double dtm;
	/** Ticks since the enemy was last seen stopped. */
	public long runTime;
	/** Angle between the enemy's heading and the line from me to it. */
	public double atm;
	/** Distance to the wall ahead along the heading. */
	public double dtw;
	/** Distance covered in the last 15, 30, 60 and 120 ticks, along the current heading. */
	public double dist15;
	public double dist30;
	public double dist60;
	public double dist120;
	
	/**
	 * List links: previous is null at the head and next is null at the tail.
	 */
	public bInfo next;
	public bInfo previous;
	
	/**
	 * The remaining features are filled by bInfoLog.update after construction.
	 */
	public bInfo(double x, double y, double d, double v, long t)
	{
		this.x = x;
		this.y = y;
		this.d = d;
		this.v = v;
		this.t = t;
	}
}
