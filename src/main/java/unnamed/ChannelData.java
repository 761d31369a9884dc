package unnamed;

/**
 * The rows (ArticleSummary) of one news channel.
 */
public class ChannelData extends ItemList {
}
