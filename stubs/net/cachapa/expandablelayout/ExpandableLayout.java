// Stand-in for the ExpandableLayout library: a FrameLayout that shows (expanded) or hides
// (collapsed) its content; it starts collapsed.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public enum State {COLLAPSED, COLLAPSING, EXPANDING, EXPANDED}

    private State state = State.COLLAPSED;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public State getState() {
        return state;
    }

    public void expand() {
        state = State.EXPANDED;
        setVisibility(VISIBLE);
    }

    public void collapse() {
        state = State.COLLAPSED;
        setVisibility(GONE);
    }
}
