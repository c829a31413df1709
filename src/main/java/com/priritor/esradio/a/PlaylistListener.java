package com.priritor.esradio.a;

/**
 * Implemented by the screens that start these tasks. It is called on the UI thread from
 * onPostExecute.
 */
public interface PlaylistListener {
    /**
     * Used by remote tasks to return a result
     *
     * @param request The request type
     * @param result  The result code
     */
    public void onTaskResult(int request, int result);
}
