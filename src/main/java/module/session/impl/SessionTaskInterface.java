/*
 * Runs network requests as an AsyncTask that keeps its request parameter and offers a blocking
 * getSync; getSync waits on AsyncTask.get, logs any InterruptedException or ExecutionException
 * with its stack trace, and rethrows it.
 */
package module.session.impl;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.ExecutionException;

import me.actv8.core.util.CLog;

import module.session.SessionAsyncTaskInterface;
import module.session.SessionInterface;

public interface SessionTaskInterface {
    public abstract class AbstractNetworkAsyncTask extends AsyncTask< SessionInterface.NetworkRequestParam,Integer,SessionInterface.NetworkRequestStatus
    > implements SessionAsyncTaskInterface {
        /**
         * Stays null until setParam is called, and getParam returns it as is.
         */
        protected SessionInterface.NetworkRequestParam param = null;
        @Override public SessionInterface.NetworkRequestParam getParam(){ return param; }
        public void setParam( SessionInterface.NetworkRequestParam _param ){
            this.param = _param;
        }
        /**
         * @see module.session.SessionAsyncTaskInterface#getSync()
         */
        @Override
        public Object getSync( ) throws InterruptedException, ExecutionException{
            //blocking
            Object results = null;
            try{
                // get() blocks the calling thread until the background work finishes or fails.
                results = this.get();
            }catch( InterruptedException iex ){
                CLog.e(  StringDecoder.decodeString(""), Log.getStackTraceString(iex) );
                // Rethrowing the same exception after logging lets callers still handle the
                // interruption or failure.
                throw iex;
            }catch( ExecutionException exex ){
                CLog.e(  StringDecoder.decodeString(""), Log.getStackTraceString(exex) );
                throw exex;
            }
            return results;
        }
    }

}
