package unnamed;

import java.util.Vector;

/**
 * The rows (ArticleSummary) of one news channel.
 */
public class ChannelData extends Vector {
}
