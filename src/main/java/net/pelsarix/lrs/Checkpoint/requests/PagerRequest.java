package net.pelsarix.lrs.Checkpoint.requests;

/**
 * The signed body of the pager list call.
 */
public class PagerRequest extends RequestObject {
}
