package cc.elrelio.fastdfs.command;

/**
 * Marker for requests sent to a tracker or storage server.
 */
public interface Command {
}
