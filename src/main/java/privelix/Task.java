/*
 * Wraps one native optimization task handle, held in native_task, and routes its callbacks into
 * Java objects. The constructors create or adopt the handle, fill a four-slot stream table with a
 * StreamPrinter in slot 0 and count the task in a static counter. progress_func and stream_func
 * forward a phase or a message to whichever Progress or Stream is connected at that moment.
 * set_Progress and set_Stream detach the native hook before swapping objects and reattach only
 * after a new object is stored. cleanup and finalize, which dispose calls in turn, tear down
 * callbacks, the SCeval handle and the native task, and do so only while native_task is nonzero.
 * The remaining public methods are native declarations, all synchronized on this instance except
 * getdouinf and getintinf.
 */
package privelix;

/**
 * @brief Task level methods and parameters.
 *
 * A Task represents data and operations in the context
 * of a specific optimization problem. Each Task keeps a reference
 * to the Env it was created with.
 * Upon explicit calling of Task.dispose(), the callbacks are
 * detached and the native task is deleted.
 * 
 * <P>
 *
 * Messages are delivered to Stream objects; stream 0 is connected
 * to a StreamPrinter on creation. Other streams can be connected
 * with <i>Task.set_Stream</i> or <i>Task.connectStream</i>.
 * 
 * <p>
 * To obtain intermediate information as part of solving a Task,
 * a class derived from Progress implementing <i>progress()</i>
 * can be connected with <i>Task.set_Progress</i>.
 */
public class Task
{
 /**
   * @brief Container for an PRIVELIX task pointer.
   */   
    private Env env;
    /**
     * A WeakTaskRef made from this task in both constructors and held for the object's lifetime.
     */
    private WeakTaskRef wref;
    /**
     * Native handle for the task; 0 marks it as already deleted, which cleanup and finalize test
     * before using it, and finalize writes 0 after deleteTask.
     */
    private long native_task;
    /**
     * Handle returned by __putSCeval for registered SCeval data, or 0 when none is held;
     * clearSCeval and putSCeval skip the native release while it is 0.
     */
    private long schandle;
    /**
     * Currently connected Progress, or null; progress_func answers 0 while it is null.
     */
    private Progress progress;
    /**
     * Four stream slots indexed by stream number, allocated in both constructors; an empty slot is
     * null and stream_func drops its messages.
     */
    private Stream stream[];
    /**
     * Stores a new native handle without touching callbacks, the counter or the handle it
     * replaces.
     */
    private void set(long itask)
    {
	this.native_task = itask;
    }
    /**
     * Returns the raw native handle, which is 0 once finalize has deleted the task.
     */
    private long get()
    {
	return this.native_task;
    }

    /**
     * Tasks constructed minus tasks finalized while still holding a handle; for example, creating
     * two tasks and disposing one leaves 1, and disposing that same one again still leaves 1
     * because its native_task is already 0.
     */
    private static long __task_counter = 0;
    
    static
    {
	// Loads the native library once, at class initialization, before any native method of Task can
	// be linked; if loading fails, the error escapes the static initializer and Task cannot be
	// used.
	System.loadLibrary("mosekjava5_0");
    }

    /**
     * Static synchronized, so it locks Task.class rather than an instance, which keeps increments
     * from tasks built on different threads from being lost.
     */
    private static synchronized void __inc_task_counter()
    {
	__task_counter ++;
    }

    /**
     * Called only from finalize inside its native_task != 0 branch, so each task decrements the
     * counter at most once.
     */
    private static synchronized void __dec_task_counter()
    {
	__task_counter --;
    }
    
    /**
     * Takes the same class lock as the increment and decrement, so it never reads a value another
     * thread is halfway through updating.
     */
    public static synchronized long __get_task_counter()
    {
	return __task_counter;
    }

    /**
     * Hands the phase to the connected Progress and passes its answer back unchanged; with no
     * Progress connected the answer is 0.
     */
    private int progress_func(int phase)
    {
	if (this.progress != null)
	    return progress.progress(phase);
	else
	    return 0;
    }
    /**
     * Prints msg through the Stream in slot whichstream; an index at or above the table length, or
     * an empty slot, drops the message without error.
     */
    private void stream_func(int whichstream,
			     String msg)
    {
	if (whichstream<this.stream.length && this.stream[whichstream] != null)
	    stream[whichstream].print(msg);
    }

    /**
     * These hooks receive the handle as an argument; set_Stream and set_Progress pass the current
     * native_task.
     */
    private native void attachStream(long t, int whichstream);
    private native void detachStream(long t, int whichstream);
    private native void attachProgress(long t);
    private native void detachProgress(long t);

    /**
     * @brief Connect a Progress object to this task.
     * Calls to the task's progress callback are forwarded to the
     * Progress object's progress() method. Passing null
     * disconnects the current Progress object.
     *
     * @param pro a data progress object
     */
    public synchronized void set_Progress(Progress pro) 
    {
	// Detaching comes first, even when nothing is connected, so the native side is unhooked before
	// the old object is disconnected or the field changes.
	detachProgress(native_task);
	// Reconnecting the same object is allowed: it receives disconnect() here and then
	// connect(this) below.
	if(progress != null)
	    progress.disconnect();
	if(pro != null)
	{
	    progress = pro;
	    progress.connect(this);
	    // Attached only after progress holds the new object and its connect(this) has returned; if
	    // connect throws, the field already holds pro but the hook stays detached.
	    attachProgress(native_task);
	}
	else
	    progress = null;
    }
    /**
     * @brief Connect a Stream object to this task for a specific stream type.
     * Messages written to the given stream are forwarded to the
     * Stream object's print() method. Passing null
     * disconnects the current Stream object.
     *
     * @param whichstream the stream index
     * @param str a data stream
     */
    public synchronized void set_Stream(int whichstream,
					Stream str) 
    {
	// whichstream must lie in 0..3: any other index throws ArrayIndexOutOfBoundsException on the
	// next line, after the native detach has already run.
	detachStream(native_task, whichstream);
	if(stream[whichstream] != null)
	    stream[whichstream].disconnect();
	if(str != null)
	{
	    // As with progress, the slot is filled and the Stream connected before attachStream, and
	    // passing the object already in the slot disconnects and reconnects it.
	    stream[whichstream] = str;
	    str.connect(this,whichstream);
	    attachStream(native_task, whichstream);
	}
	else
	    stream[whichstream] = null;
    }

    /**
     * @brief See Task.set_Progress().
     * Connect a Progress object to this task.
     * 
     * @param pro a data progress object
     */
    public void connectProgress(Progress pro)
	throws Error,Warning
    {
	// Only adds a checked throws clause, which names privelix.Error and Warning because types of
	// the same package shadow java.lang.Error; set_Progress itself declares none.
	set_Progress(pro);
    }

    /**
     * @brief See Task.set_Stream().
     * Connect a Stream object to this task for a specific stream type.
     * @param str a data stream
     * @param whichstream the stream index
     */
    public void connectStream(Stream str, int whichstream)
	throws Error,Warning
    {
	// The argument order is reversed relative to set_Stream, which takes the index first.
	set_Stream( whichstream, str);
    }

    private native long createTask(Env env,
				   int maxnumcon,
				   int maxnumvar);
    private native void deleteTask(long t);
  /**
   * @brief Allocates a new task.
   *
   * @param env the env object linked to this Task.
   *
   * @param maxnumcon initial maximum number of constraints.
   *
   * @param maxnumvar initial maximum number of variables.
   */   
    public Task(Env env,
		int maxnumcon,
		int maxnumvar)
    {
	this.env         = env;
	this.native_task = createTask(env,maxnumcon,maxnumvar);

	// Must exist before the set_Stream(0, ...) call below, which reads and writes stream[0].
	stream           = new Stream[4];
        progress         = null;
        this.wref        = new WeakTaskRef(this);

	// A null env ends the whole JVM with exit status -1 after printing a message, rather than
	// throwing to the caller.
	if (this.env == null)
        {
            System.out.println("FATAL: null env (public Task)");
            System.exit(-1);
	}
	
	// Slot 0 always starts with a StreamPrinter; slots 1 to 3 stay null until set_Stream or
	// connectStream fills them.
	this.set_Stream(0,new StreamPrinter() );


        // Counted only after slot 0 is connected; the matching decrement happens in finalize.
        __inc_task_counter();
    }
    
    /**
     * Builds a Task around an existing native handle itask instead of calling createTask, with the
     * same stream table, null check, default stream 0 and counting as the public constructor.
     */
    private Task(Env env,
		 long    itask)
    {
	this.env         = env;
	this.native_task = itask;

	stream           = new Stream[4];
        progress         = null;
        this.wref        = new WeakTaskRef(this);

	if (this.env == null)
        {
            System.out.println("FATAL: null env (private Task)");
            System.exit(-1);
	}
	
	// connectStream declares checked exceptions, so the call is wrapped; any Exception it raises
	// is dropped and the task is still counted.
	try{
	    this.connectStream(new StreamPrinter(),0);
	}
	catch (Exception e)
	{
	}
        __inc_task_counter();
    }

    /**
     * @brief delete this task.
     *
     * Detaches all callbacks and deletes the native task,
     * unless that has already been done.
     *
     */   
    protected synchronized void finalize()
    {
	// The guard and the reset to 0 below make the body run once per handle, so a call from dispose
	// followed by one from the garbage collector does nothing the second time.
	if(native_task != 0) {
	  // Callbacks and SCeval data are released before deleteTask receives the handle.
	  this.cleanup();
	  this.deleteTask(native_task);

	  // Zeroing the handle is what prevents a second deleteTask and a second counter decrement.
	  native_task = 0;
	  __dec_task_counter();
	}
    }

    /**
     * @brief obtain the task's Env.
     *
     * Returns the Env attached to the Task object at creation.
     *
     * @return the Env of this task
     */
    public Env getEnv()
    {
		// Returns the env given at construction; it cannot be null, because both constructors exit
		// the JVM when env is null.
		return this.env ;
    }

  /**
   * @brief Eliminate all callbacks connected to this task.
   *
   * Detach all assigned stream and progress callbacks and the
   * SCeval data from this task. 
   */   
  public synchronized void cleanup()
  {
    // With native_task at 0 nothing is detached, so cleanup after finalize or dispose makes no
    // native calls.
    if(native_task != 0) {
      // All steps share one try, so an exception from any step skips the later ones and is
      // dropped; for example, a failure in clearSCeval is swallowed after progress and all four
      // streams have been cleared.
      try {
        set_Progress(null);
        // Covers exactly the four slots allocated in the constructors; set_Stream calls
        // detachStream on every slot and disconnect only on occupied ones.
        for (int i = 0; i < 4; ++i) set_Stream(i, null);
	this.clearSCeval();
      }
      catch (Exception e)
	{
	}
    }
  }

  /**
   * @brief Explicitly delete this task.
   *
   * Detach all callbacks and delete the native task.
   *
   * <b>Lifetime:</b> <br>
   * This task will no longer function afterwards.
   */
  public synchronized void dispose()
  {
    // finalize then runs cleanup again while the handle is still nonzero, repeating the detach
    // calls on empty slots, before deleting the handle and decrementing the counter.
    cleanup();
    finalize();
  }


    /**
     * Releases the current SCeval handle, if any; when schandle is 0 it makes no native call, and
     * if __clearSCeval throws, the reset below is skipped and schandle keeps its old value.
     */
    public void clearSCeval()
	throws privelix.Error
    {
        if (schandle != 0)
            __clearSCeval(native_task, schandle);
        schandle = 0;
    }


    // The arrays of each group (opro, oprc) must be either all null
    // or all non-null with equal lengths.
    public void putSCeval( int[]    oproType,
                           int[]    oproI,
                           double[] oproVal1,
                           double[] oproVal2,
                           double[] oproVal3,
                           int[]    oprcI,
                           int[]    oprcJ,
                           int[]    oprcK,
                           double[] oprcVal1,
                           double[] oprcVal2,
                           double[] oprcVal3)
	throws privelix.ArrayLengthException
	, privelix.Error 
    {
        // Each group must be all null or all non-null; for example, oproType and oproI given but
        // oproVal3 null fails here with an ArrayLengthException tagged opro.
        if (! (( oproType != null && oproI != null && oproVal1 != null && oproVal2 != null && oproVal3 != null) ||
               ( oproType == null && oproI == null && oproVal1 == null && oproVal2 == null && oproVal3 == null)) )
            throw new privelix.ArrayLengthException("putSCeval","opro");
        // Lengths are compared against oproType; lengths 3, 3, 3, 3, 2 throw, while five empty
        // arrays pass.
        if ( oproType != null && 
            ( ( oproType.length != oproI.length
                || oproType.length != oproVal1.length
                || oproType.length != oproVal2.length
                || oproType.length != oproVal3.length ) ) )
            throw new privelix.ArrayLengthException("putSCeval","opro");

        // The oprc group is checked the same way but independently, so all opro arrays may be null
        // while the oprc arrays are supplied, or the other way round.
        if (! (( oprcI != null && oprcJ != null && oprcK != null && oprcVal1 != null && oprcVal2 != null && oprcVal3 != null) ||
               ( oprcI == null && oprcJ == null && oprcK == null && oprcVal1 == null && oprcVal2 == null && oprcVal3 == null)) )
            throw new privelix.ArrayLengthException("putSCeval","oprc");
        if ( oprcI != null && 
            ( ( oprcI.length != oprcJ.length
                || oprcI.length != oprcK.length
                || oprcI.length != oprcVal1.length
                || oprcI.length != oprcVal2.length
                || oprcI.length != oprcVal3.length ) ) )
            throw new privelix.ArrayLengthException("putSCeval","oprc");

        // Earlier SCeval data is released before new data is registered, so this task holds at
        // most one SCeval handle. schandle is reset at once, so a failed registration leaves no
        // released handle for clearSCeval or cleanup to release again.
        if (schandle != 0)
            __clearSCeval(native_task, schandle);
        schandle = 0;

        // The returned handle becomes the one clearSCeval and cleanup release; since validation
        // runs before the clear above, a length error leaves earlier SCeval data registered.
        schandle = __putSCeval( native_task,
                           oproType,
                           oproI,
                           oproVal1,
                           oproVal2,
                           oproVal3,
                           oprcI,
                           oprcJ,
                           oprcK,
                           oprcVal1,
                           oprcVal2,
                           oprcVal3);
    } 


    /**
     * Private native pair behind clearSCeval and putSCeval; the release is only ever called with
     * native_task and a nonzero schandle.
     */
    private native void __clearSCeval( long nativetask , long schandle )
	throws privelix.Error;

    private native long __putSCeval( long nativetask,
                                     int[]    oproType,
                                     int[]    oproI,
                                     double[] oproVal1,
                                     double[] oproVal2,
                                     double[] oproVal3,
                                     int[]    oprcI,
                                     int[]    oprcJ,
                                     int[]    oprcK,
                                     double[] oprcVal1,
                                     double[] oprcVal2,
                                     double[] oprcVal3)
        throws privelix.Error;
    /**
     * Like most public natives here, it is synchronized on this Task, so the native call cannot
     * overlap set_Progress, set_Stream, cleanup, dispose or finalize on the same object.
     */
    public synchronized native void initbasissolve ( int[] basis
    					           )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    /**
     * The method returns void and an int argument is passed by value, so a count can come back
     * only through an array such as numnz.
     */
    public synchronized native void solvewithbasis ( int transp
    						, int[] numnz
    					        , int[] sub 
    					        , double[] vals
    					        )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void append ( int accmode
    					   , int num
    					   )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void remove ( int accmode
    					   , int[] sub
    					   )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void appendcone ( int ct
    					        , double conepar
    					        , int[] submem
    						)
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void removecone ( int subk
    					      )
	throws privelix.Warning
	, privelix.Error;
    /**
     * Only appendvars and appendcons in this class declare ArrayIndexException in addition to
     * ArrayLengthException.
     */
    public synchronized native void appendvars ( double[] c
    						, int[] bkx
    						, int[] ptrb
    						, int[] ptre
    						, double[] blx
    						, int[] asub
    						, double[] aval
    						, double[] bux
    					       )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayIndexException
	, privelix.ArrayLengthException;
    public synchronized native void appendcons ( int[] bkc
    					       	, int[] ptrb
    					       	, int[] ptre
    					       	, double[] blc
    					       	, int[] asub
    					       	, double[] aval
    					        , double[] buc
    					       )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayIndexException
	, privelix.ArrayLengthException;
    public synchronized native void chgbound ( int accmode
    						, int subj
    						, int dualBounds
    						, int atLower
    						, double value
    					       )
	throws privelix.Warning
	, privelix.Error;
    /**
     * A StringBuffer is mutable, so text can be written into the caller's object; a String
     * argument could not carry text back.
     */
    public synchronized native void conetypetostr ( int ct
    						 , StringBuffer str
    						 )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getaij ( int i
    					   , int j
    					   , double[] aij
    						)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getapiecenumnz ( int firsti
    						      , int lasti
    						      , int firstj
    						      , int lastj
    						      , int[] numnz
    						      )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getavecnumnz ( int accmode
    						, int i
    						, int[] numnz
    						)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getavec ( int accmode
    						   , int i
    						   , int[] nzi
    						   , int[] subi
    						   , double[] vali
    						   )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void getaslicenumnz ( int accmode
    						  , int first
    						  , int last
						  , int[] numnz
    						 )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getaslice ( int accmode
    						, int first
    						, int last
    						, int[] ptrb
    						, int[] ptre
    						, int[] sub
    						, int[] nzi
    						, double[] aval
    					       )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void getaslicetrip ( int accmode
    						    , int first
    						    , int last
    						    , int[] subi
    						    , int[] subj
    						    , int[] val2
    						    , double[] aval
    						    )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void getbound ( int accmode
    						, int i
    						, int[] bk
    						, double[] bl
    						, double[] bu
    						)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getboundslice ( int accmode
        					, int first
        					, int last
        					, int[] bk
        					, double[] bl
        					, double[] bu
        				       )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void putboundslice ( int accmode
        					, int first
        					, int last
        					, int[] bk
        					, double[] bl
        					, double[] bu
        				       )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void getc ( double[] c 
    					        )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void getcfix ( double[] cfix
    					       )
	throws privelix.Warning
	, privelix.Error;
    /**
     * getconeinfo below takes the same leading arrays as getcone, without submem.
     */
    public synchronized native void getcone ( int subk
    						   , int[] ct
    						   , double[] conepar
    						   , int[] nummem
    						   , int[] submem
    						   )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void getconeinfo ( int subk
    						       , int[] ct
    						       , double[] conepar
    						       , int[] nummem
    						       )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getcslice ( int first
    						 , int last
    						 , double[] c
    						 )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    /**
     * Not synchronized, unlike its neighbours: it takes no lock on this Task, so it can run while
     * another thread is inside a synchronized native such as optimize on the same object.
     */
    public         native void getdouinf ( int whichdinf
    					         , double[] dinf
        					 )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getdouparam ( int param
    						    , double[] f
    						    )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getdualobj ( int whichsol
    					     , double[] dualobj
    					      )
	throws privelix.Warning
	, privelix.Error;
    /**
     * The name goes in as a String, and with a void return the index can come back only through
     * infindx.
     */
    public synchronized native void getinfindex ( int inftype
    					        , String infname
    					        , int[] infindx 
    					        )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getinfmax ( int infitem
    					      , int[] infmax
    					      )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void getinfname ( int inftype
    					       , int whichinf
    					       , StringBuffer infname
    					       )
	throws privelix.Warning
	, privelix.Error;
    /**
     * Also unsynchronized, like getdouinf; any int result can come back only through the iinf
     * array.
     */
    public         native void getintinf ( int whichiinf
    				         , int[] iinf
        					 )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getintparam ( int param
    						    , int[] parami
    						    )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getmaxnamelen ( int[] maxlen
    					       			 )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getmaxnumanz ( int[] maxnumanz
    					        	)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getmaxnumcon ( int[] maxnumcon)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getmaxnumvar ( int[] maxnumvar)
	throws privelix.Warning
	, privelix.Error;
    /**
     * Supplies both a length array and a StringBuffer, so a number and a text can each be written
     * back.
     */
    public synchronized native void getname ( int nametype
    					       	, int index
    					       	, int[] actualnamelen
    					       	, StringBuffer name
    					       	)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getvarname ( int j
    						      , StringBuffer name
    						      )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getconname ( int i
    						      , StringBuffer name
    						      )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getnameindex ( int nametype
    					            , String name
    					            , int[] asgn
    					            , int[] index
    					            )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getnumanz ( int[] numanz)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getnumcon ( int[] numcon)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getnumcone ( int[] numcone)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getnumconemem ( int k
    						     , int[] nummem
    						     )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getnumintvar ( int[] numintvar)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getnumparam ( int ptype
    						   , int[] npar
    						   )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getnumqconnz ( int k
    						    , int[] numq )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getnumqobjnz ( int[] numqonz )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getnumvar ( int[] numvar)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getobjname ( int[] objnamelen
    					           , StringBuffer objname)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getparamname ( int ptype
    						    , int param
    						    , StringBuffer parname
    						    )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getparammax ( int ptype
    						   , int[] parammax
    						   )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void getprimalobj ( int whichsol
    						        , double[] primalobj
    						        )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getprobtype ( int[] probtype)
	throws privelix.Warning
	, privelix.Error;
    /**
     * Takes the same outputs as getqobj, with a leading scalar k.
     */
    public synchronized native void getqconk ( int k
    						, int[] qcsubi
    						, int[] qcsubj
    						, int[] qcsubk
    						, int[] numqcnz
    						, double[] qcval
    						)
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void getqobj ( int[] qosubi
    					      , int[] qosubj
    					      , int[] qosubk
    					      , int[] numqonz
    					      , double[] qoval
    					      )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void getqobjij ( int i
    						 , int j
    						 , double[] qoij
    						 )
	throws privelix.Warning
	, privelix.Error;

    /**
     * Takes thirteen arrays after whichsol; putsolution takes eleven, lacking skx and skn.
     */
    public synchronized native void getsolution ( int           whichsol,
                                                  int[]      prosta,
                                                  int[]      solsta,
                                                  int[]      skc,
                                                  int[]      skx,
                                                  int[]      skn,
                                                  double[]   xc,
                                                  double[]   xx,
                                                  double[]   y,
                                                  double[]   slc,
                                                  double[]   suc,
                                                  double[]   slx,
                                                  double[]   sux,
                                                  double[]   snx
                                                )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;    

    /**
     * Array form of the per-item accessor; putsolutioni takes the same items as scalars.
     */
    public synchronized native void getsolutioni ( int  accmode,
                                                   int  i,
                                                   int  whichsol,
                                                   int[]    sk,
                                                   double[] x,
                                                   double[] sl,
                                                   double[] su,
                                                   double[] sn
                                                 )
	throws privelix.Warning
	, privelix.Error;


    /**
     * Eleven output arrays; like the other void natives here, results can return only through
     * mutable arguments.
     */
    public synchronized native void getsolutioninf ( int whichsol,
                                                     int[] prosta,
                                                     int[] solsta,
                                                     double[] pobj,
                                                     double[] pviolcon,
                                                     double[] pviolvar,
                                                     double[] pviolbarvar,
                                                     double[] pviolitg,
                                                     double[] dobj,
                                                     double[] dviolcon,
                                                     double[] dviolvar,
                                                     double[] dviolbarvar )
	throws privelix.Warning
	, privelix.Error;

  public synchronized native void getsolutionstatus (
                                int whichsol,
                                int[]  prosta,
                                int[]  solsta
                                )
	throws privelix.Warning
	, privelix.Error;

  public synchronized native void getsolutionslice (
                                int    whichsol,
                                int    solitem,
                                int    first,
                                int    last,
                                double[] values
                                )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    /**
     * The position of whichsol varies: it comes first in getsolutionslice but after the first and
     * last range here and in getreducedcosts.
     */
    public synchronized native void getsolutionstatuskeyslice ( int accmode,
                                                                int first,
                                                                int last,
                                                                int whichsol,
                                                               int[]  sk
                                                               )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
 public synchronized native void getreducedcosts (
                                int          whichsol,
                                int          first,
                                int          last,
                                double[]        redcost
                                )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
  public synchronized native void getstrparam ( int param,
                                         int[]    len,
                                         StringBuffer buf
                                       )
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void getsymbcon ( int i,
                                        int sizevalue,
                                        StringBuffer name,
                                        int[]    value )
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void gettaskname ( int[]    len,
                                     StringBuffer buf )
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void getvartype ( int j , int[] vartype)
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void getvartypelist ( int[]    varid,
                                         int[] vartype
                                        )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    /**
     * Its first two arguments are the same kind of limits the public constructor passes to
     * createTask.
     */
    public synchronized native void inputdata ( int maxnumcon,
                                                int maxnumvar,
                                                double[]   c,
                                                double     cfix,
                                                int[]    aptrb,
                                                int[]    aptre,
                                                int[]    asub,
                                                double[]   aval,
                                                int[]    bkc,
                                                double[]   blc,
                                                double[]   buc,
                                                int[]    bkx,
                                                double[]   blx,
                                                double[]   bux
                                              )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;

    public synchronized native void isdouparname(String parname,
                                      int[] param) 
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void isintparname(String parname,
                                      int[] param) 
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void isstrparname(String parname,
                                      int[] param) 
	throws privelix.Warning
	, privelix.Error;

    public synchronized native void linkfiletotaskstream( int    whichstream,
				     String filename,
				     int    append) 
	throws privelix.Warning
	, privelix.Error;

    
    /**
     * Returns void, so anything it produces must reach the caller through the TaskContainer
     * argument; relaxprimal and getinfeasiblesubproblem follow the same pattern.
     */
    public synchronized native void clonetask(TaskContainer task) 
	throws privelix.Warning
	, privelix.Error;


    public synchronized native void relaxprimal (
				     TaskContainer relaxedtask,
				     double[]        wlc,
				     double[]        wuc,
				     double[]        wlx,
				     double[]        wux) 
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;

    /**
     * The lock taken belongs to this Task only; the Task objects in tasks are not locked by this
     * declaration, so their own synchronized methods can still be called concurrently.
     */
    public synchronized native void optimizeconcurrent ( Task[] tasks )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;

  public synchronized native void checkdata ( 
                                )
	throws privelix.Warning
	, privelix.Error;

  /**
   * @brief Optimize task.
   *
   * Solves the optimization problem defined in this task.
   */
    public synchronized native void optimize ( )
	throws privelix.Warning
	, privelix.Error;

    /**
     * Differs from optimize only by the trmcode array, through which a code can come back.
     */
    public synchronized native void optimizetrm ( int[] trmcode )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void probtypetostr ( int probtype,
                                                    StringBuffer str)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void prostatostr ( int prostatus,
                                                  StringBuffer str)
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void commitchanges ( )
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putaij ( int i,
                                  int j,
                                  double    aij
                                 )
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putaijlist ( int[]    subi,
                                int[]    subj,
                                double[]   valij
                               )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void putavec ( int accmode,
                                              int    i,
                                              int[]    subj,
                                              double[]   valj
                                            )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void putaveclist ( int accmode,
                                                  int[]    sub,
                                                  int[]    subj,
                                                  int[]    ptrb,
						  int[]    ptre,
                                                  double[]   valj
                                                )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;

    public synchronized native void putbound ( int  accmode,
                                 int  i,
                                 int  bk,
                                 double    bl,
                                 double    bu
                               )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void putboundlist ( int  accmode,
                                    int[]    sub,
                                    int[]    bk,
                                    double[]   bl,
                                    double[]   bu
                                  )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
  /**
   * Scalar setter paired with getcfix, which needs a double[] to return its value.
   */
  public synchronized native void putcfix ( double    cfix )
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putcj ( int  j,
                                          double    cj
                                        )
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putobjsense ( int sense)
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void getobjsense ( int[] sense)
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void putclist ( int[]    subj,
                                 double[]   valj
                               )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;

    public synchronized native void putcone ( int k,
                                   int    ct,
                                   double conepar,
                                   int[]  submem
                                )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;
    public synchronized native void putdouparam ( int  param,
                                   double f
                                 )
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void putintparam ( int param,
                                   int    parvalue
                                 )
	throws privelix.Warning
	, privelix.Error;
  /**
   * The putmaxnum setters take plain ints, while their getmaxnum counterparts need arrays to
   * return a value.
   */
  public synchronized native void putmaxnumcon ( int maxnumcon) 
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void putmaxnumcone ( int maxnumcone) 
	throws privelix.Warning
	, privelix.Error;
    public synchronized native void getmaxnumcone ( int[] maxnumcone) 
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putmaxnumvar ( int maxnumvar) 
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putmaxnumanz ( int maxnumanz) 
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putmaxnumqnz ( int maxnumqnz) 
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void getmaxnumqnz ( int[] maxnumqnz) 
	throws privelix.Warning
	, privelix.Error;
  /**
   * These setters address a parameter by its name string, whereas putdouparam, putintparam and
   * putstrparam take an int param.
   */
  public synchronized native void putnadouparam ( String paramname,
                                       double dparam 
                                     )
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putnaintparam ( String paramname,
                                       int iparam )
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putname ( int    whichnametype,
                                int    i,
                                String name)
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putnastrparam ( String paramname,
                            String param
                          )
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putobjname ( String objname)
	throws privelix.Warning
	, privelix.Error;
  public synchronized native void putparam ( String parname,
                           String parvalue
                         )
	throws privelix.Warning
	, privelix.Error;

  /**
   * putqcon carries a qcsubk array per entry, while putqconk below takes k once as a scalar.
   */
  public synchronized native void putqcon (
                                               int[]    qcsubk,
                                               int[]    qcsubi,
                                               int[]    qcsubj,
                                               double[]   qcval)
	throws privelix.Warning
	, privelix.Error
	,privelix.ArrayLengthException;

  public synchronized native void putqconk (
                                                int    k,
                                                int[]    qcsubi,
                                                int[]    qcsubj,
                                                double[]   qcval)
	throws privelix.Warning
	, privelix.Error
	,privelix.ArrayLengthException;


  public synchronized native void putqobj (
					      int[]    qosubi,
					      int[]    qosubj,
					      double[]   qoval)
	throws privelix.Warning
	, privelix.Error
	,privelix.ArrayLengthException;

  public synchronized native void putqobjij (
					     int    i,
					     int    j,
					     double qoval)
	throws privelix.Warning
	, privelix.Error;

  public synchronized native void  makesolutionstatusunknown (
                                    int    whichsol
                                  )
	throws privelix.Warning
	, privelix.Error;




  public synchronized native void putsolution ( int       whichsol,
                                   int[]    prosta,
                                   int[]    solsta,
                                   int[]    skc,
                                   double[]   xc,
                                   double[]   xx,
                                   double[]   y,
                                   double[]   slc,
                                   double[]   suc,
                                   double[]   slx,
                                   double[]   sux,
                                   double[]   snx
                                 )
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;

  public synchronized native void putsolutioni ( int  accmode,
                               int  i,
                               int  whichsol,
                               int  sk,
                               double    x,
                               double    sl,
                               double    su,
                               double    sn
                             )
	throws privelix.Warning
	, privelix.Error;

  public synchronized native  void putsolutionyi ( int    i,
                                    int    whichsol,
                                    double y
                                  )
	throws privelix.Warning
	, privelix.Error;


  public synchronized native void putstrparam ( int  param,
                              String parvalue
                            )
	throws privelix.Warning
	, privelix.Error;

  public synchronized native void puttaskname ( String buf)
	throws privelix.Warning
	, privelix.Error;

  public synchronized native void putvartype ( int  j,
                                int  vartype
                              ) 
	throws privelix.Warning
	, privelix.Error;


  public synchronized native void putvartypelist ( int[]    subj,
                                     int[]    vartype
                                   ) 
	throws privelix.Warning
	, privelix.Error
	, privelix.ArrayLengthException;

  /**
   * The setter takes priority and direction as scalars; getvarbranchorder returns both through
   * arrays, and the two getters after it return one each.
   */
  public synchronized native void putvarbranchorder( int j, int priority, int direction)
	throws privelix.Warning
	, privelix.Error;

  public synchronized native void getvarbranchorder( int j, int[] priority, int[] direction)
	throws privelix.Warning
	, privelix.Error;

  public synchronized native void getvarbranchpri( int j, int[] priority)
	throws privelix.Warning
	, privelix.Error;

  public synchronized native void getvarbranchdir( int j, int[] direction)
	throws privelix.Warning
	, privelix.Error;


  
  public synchronized native void readdata( String filename )
	throws privelix.Warning
	,privelix.Error;


  /**
   * Takes no filename, unlike writeparamfile, readdata and writedata.
   */
  public synchronized native void readparamfile( )
	throws privelix.Warning
	,privelix.Error;

  public synchronized native void readsolution( int whichsol , String filename)
	throws privelix.Warning
	,privelix.Error;

  public synchronized native void readsummary( int whichstream)
	throws privelix.Warning
	,privelix.Error;

  /**
   * Sets five limits in one call, where putmaxnumcon, putmaxnumvar, putmaxnumcone, putmaxnumanz
   * and putmaxnumqnz each set one.
   */
  public synchronized native void resizetask( int maxnumcon,
						   int maxnumvar,
						   int maxnumcone,
						   int maxnumanz,
						   int maxnumqnz)
	throws privelix.Warning
	,privelix.Error;
  
  public synchronized native void checkmemtask(String file, int line) 
	throws privelix.Warning, privelix.Error;
  public synchronized native void getmemusagetask(int[] meminuse, int[] maxmemuse)
	throws privelix.Warning, privelix.Error;

  public synchronized native void setdefaults()
    throws privelix.Warning, privelix.Error;		   	

  public synchronized native void sktostr( int sk, StringBuffer str )
	throws privelix.Warning
	,privelix.Error;
	
  public synchronized native void solstatostr( int solsta, StringBuffer str)
	throws privelix.Warning
	,privelix.Error;
	
  public synchronized native void solutiondef( int whichsol, int[] isdef)
	throws privelix.Warning
	,privelix.Error;

  public synchronized native void deletesolution(int whichsol)
	throws privelix.Warning, privelix.Error;	

  public synchronized native void undefsolution(int whichsol)
	throws privelix.Warning, privelix.Error;
	
  /**
   * startstat, stopstat and appendstat take no arguments; as instance natives they can still reach
   * this Task's fields, including native_task.
   */
  public synchronized native void startstat()
	throws privelix.Warning
	,privelix.Error;
  public synchronized native void stopstat()
	throws privelix.Warning
	,privelix.Error;
  public synchronized native void appendstat(  )
	throws privelix.Warning
	,privelix.Error;

  public synchronized native void solutionsummary( int whichstream)
	throws privelix.Warning
	,privelix.Error;

  /**
   * The reverse direction of conetypetostr and sktostr: text goes in as a String and a code can
   * come back through an int[].
   */
  public synchronized native void strtoconetype( String c, int[] ct)
	throws privelix.Warning
	,privelix.Error;
  public synchronized native void strtosk( String c, int[] sk)
	throws privelix.Warning
	,privelix.Error;

  public synchronized native void writedata( String filename )
	throws privelix.Warning
	,privelix.Error;
 
 public synchronized native void readbranchpriorities( String filename )
	throws privelix.Warning
	,privelix.Error;
 public synchronized native void writebranchpriorities( String filename )
	throws privelix.Warning
	,privelix.Error;  

  public synchronized native void writeparamfile( String filename )
	throws privelix.Warning
	,privelix.Error;

  public synchronized native void getinfeasiblesubproblem(int whichsol,
	TaskContainer task)
	throws privelix.Warning
	, privelix.Error;

  public synchronized native void writesolution( int whichsol , String filename)
	throws privelix.Warning
	,privelix.Error;  

 /**
  * Four int arrays (subi, marki, subj, markj) followed by eight double arrays, four for the i side
  * and four for the j side.
  */
 public synchronized native void primalsensitivity ( 
				      int[]    subi,
				      int[]    marki,
				      int[]    subj,
				      int[]    markj,
				      double[]   leftpricei,
				      double[]   rightpricei,
				      double[]   leftrangei,
				      double[]   rightrangei,
				      double[]   leftpricej,
				      double[]   rightpricej,
				      double[]   leftrangej,        
				      double[]   rightrangej )
	throws privelix.Warning
	,privelix.Error
	,privelix.ArrayLengthException;


 public synchronized native void sensitivityreport( int    whichstream)
	throws privelix.Warning
	,privelix.Error;


 /**
  * Covers only the j side: one int array and four double arrays, matching the j half of
  * primalsensitivity.
  */
 public synchronized native void dualsensitivity ( int[]    subj,
				     double[]   leftpricej, 
				     double[]   rightpricej,
				     double[]   leftrangej,
				     double[]   rightrangej )
	throws privelix.Warning
	,privelix.Error
	,privelix.ArrayLengthException;


 /**
  * With no arguments and a void return, the only Java-visible result it declares is a thrown
  * Warning or Error.
  */
 public synchronized native void checkconvexity()
	throws privelix.Warning
	,privelix.Error;

}
