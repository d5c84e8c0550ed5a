package net.pelsarix.lrs.Checkpoint.util;

/**
 * This interface is implemented by classes that want to  notify on change of {@link AsyncTask}.
 */
public interface AsyncResponseInterface{

    /**
     * On task complete.
     */
    public void onTaskComplete();
 
}
