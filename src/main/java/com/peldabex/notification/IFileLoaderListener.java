/*
 * Receives FileLoader progress as a whole percent with a byte count, then the finished path.
 */
package com.peldabex.notification;

public interface IFileLoaderListener
{
    public void progress(int percent, int downloaded);
    public void finished(String fileName);
}
