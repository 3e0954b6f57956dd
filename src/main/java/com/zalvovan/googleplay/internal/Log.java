/*
 * Gates debug output behind the static useLog switch and forwards it to android.util.Log, adding a
 * caller tag of the form " [Class.method() : line]" to each message. The five level methods v, d,
 * i, w and e drop the call when useLog is false, turn a null message into "", and hand the text
 * plus a level-specific Action to makeFullLogMessage. makeFullLogMessage splits long text into
 * 3000-character chunks before printing. The api* helpers print a banner and, only while useLog is
 * true, the JSON payload; all of their output goes through i.
 */
package com.zalvovan.googleplay.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for Debugging.
 */
public class Log
{
    /**
     * Read by every logging method on each call; while false, nothing is printed at all, including
     * the api* banners, because those also go through i.
     */
    public static boolean useLog = false;

    private static final String TAG = "GooglePlayBilling";

    public static void apiCallback( String className, String paramJson )
    {
        Log.i( TAG, "[API] ===  " + className + "  callback ===" );
        if ( useLog == true )
        {
            if ( paramJson != null )
            {
                Log.i( TAG, "response: " + paramJson);
            }
        }
    }

    public static void apiCalled( String className, String paramJson )
    {
        Log.i( TAG, "[API] ===  " + className + "  called ===" );
        if ( useLog == true)
        {
            if ( paramJson != null )
            {
                Log.i( TAG, "request: " + paramJson);
            }
        }
    }

    /**
     * Unlike apiCallback and apiCalled, there is no null check here, so a null payload prints as
     * "result: null" when useLog is true.
     */
    public static void apiReturn( String className, String paramJson )
    {
        Log.i( TAG, "[API] ===  " + className + "  return ===" );
        if ( useLog == true)
        {
            Log.i( TAG, "result: " + paramJson );
        }
    }
    public static void apiCallback( String className )
    {
        apiCallback( className, null );
    }

    public static void apiCalled( String className )
    {
        apiCalled( className, null );
    }

    public static void apiReturn( String className )
    {
        apiReturn( className, null );
    }

    public static void v( final String tag, String message )
    {
        if ( useLog == false )
        {
            return;
        }

        if ( message == null )
        {
            message = "";
        }

        makeFullLogMessage( message, new Action()
        {
            @Override
            public void doAction( String message )
            {
                android.util.Log.v( tag, message );
            }
        } );
    }

    public static void d( final String tag, String message )
    {
        if ( useLog == false )
        {
            return;
        }

        if ( message == null )
        {
            message = "";
        }

        makeFullLogMessage( message, new Action()
        {
            @Override
            public void doAction( String message )
            {
                android.util.Log.d( tag, message );
            }
        } );
    }

    public static void i( final String tag, String message )
    {
        if ( useLog == false )
        {
            return;
        }

        if ( message == null )
        {
            message = "";
        }

        makeFullLogMessage( message, new Action()
        {
            @Override
            public void doAction( String message )
            {
                android.util.Log.i( tag, message );
            }
        } );
    }

    public static void w( final String tag, String message )
    {
        if ( useLog == false )
        {
            return;
        }

        if ( message == null )
        {
            message = "";
        }

        makeFullLogMessage( message, new Action()
        {
            @Override
            public void doAction( String message )
            {
                android.util.Log.w( tag, message );
            }
        } );
    }

    public static void e( final String tag, String message )
    {
        if ( useLog == false )
        {
            return;
        }

        if ( message == null )
        {
            message = "";
        }

        makeFullLogMessage( message, new Action()
        {
            @Override
            public void doAction( String message )
            {
                android.util.Log.e( tag, message );
            }
        } );
    }

    /**
     * Splits messages longer than 3000 characters into chunks and appends the caller tag to the
     * last chunk only. For 7000 characters the loop adds [0,3000), then [3000,6000), and on that
     * pass endIndex becomes 9000, so the tail [6000,7000) is added as well, giving three chunks.
     * For exactly 6000 characters, the tail [3000,6000) is added on the first pass and the loop
     * stops, giving two chunks.
     */
    private static void makeFullLogMessage( String message, Action action )
    {
        int maxLogStringLength = 3000;

        // 길이가 제한 이하면 그냥 띄워준다.
        if ( message.length() <= maxLogStringLength )
        {
            action.doAction( message + getClassApiInfo() );
            return;
        }

        // 너무 길면 분리해서 단계적으로 띄움.
        List<String> spitedLongLog = new ArrayList<String>();
        int startIndex = 0;
        int endIndex = maxLogStringLength;

        while ( endIndex < message.length() )
        {
            spitedLongLog.add( message.substring( startIndex, endIndex ) );
            startIndex = endIndex;
            endIndex += maxLogStringLength;

            // The tail is added here, inside the loop, because the while condition fails right
            // after this pass and the remainder would otherwise be dropped.
            if ( endIndex >= message.length() )
            {
                spitedLongLog.add( message.substring( startIndex ) );
            }
        }

        for ( int i = 0; i < spitedLongLog.size(); i++ )
        {
            String log = spitedLongLog.get( i );
            if ( i == spitedLongLog.size() - 1 )
            {
                log += getClassApiInfo();
            }

            action.doAction( log );
        }
    }

    private static String getClassApiInfo()
    {
        String CLASS_API_INFO = " [Unknown]";

        // Frame 0 is this method, 1 is makeFullLogMessage and 2 is the level method (v, d, i, w or
        // e), so frame 3 is whoever called that level method; for the api* helpers, that frame is
        // the helper inside Log itself.
        StackTraceElement[] stackTraceElements = new Throwable().fillInStackTrace().getStackTrace();
        // Fewer than four frames means there is no caller frame, so the " [Unknown]" placeholder
        // is used.
        if ( stackTraceElements.length < 4 )
        {
            return CLASS_API_INFO;
        }

        final String canonicalClassName = stackTraceElements[3].getClassName();
        // lastIndexOf returns -1 when the name has no dot, so adding 1 gives 0 and the whole name
        // is kept.
        final String ownerClassName = canonicalClassName.substring( canonicalClassName.lastIndexOf( '.' ) + 1 );
        final String method = stackTraceElements[3].getMethodName();
        final int lineNumber = stackTraceElements[3].getLineNumber();

        CLASS_API_INFO = " [" + ownerClassName + "." + method + "() : " + lineNumber + "]";

        return CLASS_API_INFO;
    }

    private interface Action
    {
        public void doAction( String message );
    }
}
