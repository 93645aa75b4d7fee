package nstream.adapter.common.schedule;

/**
 * A failure to ingest a value.
 */
public class DeferrableException extends Exception {

}
