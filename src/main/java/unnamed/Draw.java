package unnamed;

/**
 * HudRenderer under the name the list screens call it by: its static members are inherited.
 */
public class Draw extends HudRenderer {
}
