/*
 * Declares a single mapping from one int index to another.
 */
package tw.drateria.adwall.widget;

public interface IntMapper {
    public int mapIndex( int index );
}
