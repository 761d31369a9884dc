package unnamed;

/**
 * Marker type. It adds nothing to FormHandler.
 */
public interface Screen
    extends FormHandler
{
}
