/*
 * Pairs an int type tag with an arbitrary payload object.
 */
package views;

public class RecyclerViewBean {

    public int type;

    public Object object;
}
