package kf156.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Keeps a single RadioButton checked among direct children and the buttons of direct LinearLayout
 * children, one level deep. Touch listeners do the unchecking.
 */
public class MulRadioGroup extends LinearLayout {

	// holds the checked id; the selection is empty by default
    private int checkedId = -1;
    /**Listener attached to each child radio button*/
    private CompoundButton.OnCheckedChangeListener changeListener;
    /**Tracks children added to or removed from the group*/
    private HierarchyChangeListener hierarchyListener;
    /**Set while checked states are changed internally to avoid recursion*/
    private boolean ignoreChange = false;
    /**The listener*/
    private OnGroupCheckListener listener;
	
    public MulRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// vertically oriented by default
        setOrientation(VERTICAL);
        checkedId = View.NO_ID;
        changeListener = new CheckedChangeListener();
        hierarchyListener = new HierarchyChangeListener();
        // Registered through super because the override below only stores a delegate and would
        // never install the internal listener.
        super.setOnHierarchyChangeListener(hierarchyListener);
	}

	@Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returns this group's own params type so that checkLayoutParams accepts children inflated
        // from XML.
        return new MulRadioGroup.LayoutParams(getContext(), attrs);
    }
    
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pair listener
        // so that we can always get the last added button
        hierarchyListener.delegate = listener;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // checks the appropriate radio button as requested in the XML file
        if (checkedId != View.NO_ID) {
            // Without the flag, the check below would reach CheckedChangeListener, which unchecks
            // the button recorded in checkedId, the same one being checked.
            ignoreChange = true;
            setCheckedById(checkedId, true);
            ignoreChange = false;
        }
    }
    
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        
        // The ability to add a child radio button to a radiogroup
        if (child instanceof RadioButton) {
            // Final copy so that the anonymous listener can compare other buttons against it.
            final RadioButton button = (RadioButton) child;
            ((RadioButton) child).setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((RadioButton) button).setChecked(true);
					// Only direct children and the children of direct LinearLayout children are
					// scanned. Buttons nested deeper stay checked.
					int count = getChildCount();
			        for (int i = 0; i < count; i++) {
						View child = getChildAt(i);
						if (child instanceof RadioButton) {
							if (child != button) {
								((RadioButton) child).setChecked(false);
							}
						} else if (child instanceof LinearLayout) {
							int childCount = ((LinearLayout) child).getChildCount();
							for (int j = 0; j < childCount; j++) {
								View childView = ((LinearLayout) child).getChildAt(j);
								if (childView instanceof RadioButton) {
									RadioButton childRB = (RadioButton) childView;
									if (childRB != button) {
										childRB.setChecked(false);
									}
								}
							}
						} 
					}
			        // Consuming the touch keeps the button's own touch handling from running.
			        // Every touch event, including DOWN and MOVE, re-applies the selection.
			        return true;
				}
			});
        }else if(child instanceof LinearLayout){
        	//如果添加的是LinearLayout需要把Layout中的RadioButton都添加监听器
        	int count = ((LinearLayout) child).getChildCount();
			// Only buttons already inside the LinearLayout when it is added get a touch listener.
			// Buttons added to it later are not wired.
			for (int j = 0; j < count; j++) {
				View childView = ((LinearLayout) child).getChildAt(j);
				if (childView instanceof RadioButton) {
					final RadioButton button = (RadioButton) childView;
					((RadioButton) childView).setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							((RadioButton) button).setChecked(true);
							int cn = getChildCount();
					        for (int i = 0; i < cn; i++) {
								View child = getChildAt(i);
								if (child instanceof RadioButton) {
									if (child != button) {
										((RadioButton) child).setChecked(false);
									}
								} else if (child instanceof LinearLayout) {
									int childCount = ((LinearLayout) child).getChildCount();
									for (int j = 0; j < childCount; j++) {
										View childView = ((LinearLayout) child).getChildAt(j);
										if (childView instanceof RadioButton) {
											RadioButton childRB = (RadioButton) childView;
											if (childRB != button) {
												childRB.setChecked(false);
											}
										}
									}
								} 
							}
					        return true;
						}
					});
				}
			}
        	
        }

        // This triggers onChildViewAdded, which attaches the checked-change listener to direct
        // RadioButton children.
        super.addView(child, index, params);
    }
    
    /**
     * <p>Sets the checked state of the radio button whose identifier is passed in.</p>
     * 
     * @param id
     * 		the unique id of the radio button in this group
     * @param ischecked
     * 		the checked state to set
     */
    private void setCheckedById(int id, boolean ischecked) {
    	// -1 equals View.NO_ID, meaning nothing is selected.
    	if (id != -1) {
    		// findViewById searches the whole subtree, so buttons inside nested layouts are found
    		// too.
    		View button = findViewById(id);
            if (button != null && button instanceof RadioButton) {
                ((RadioButton) button).setChecked(ischecked);
            }
		}
        
    }
    
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MulRadioGroup.LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new MulRadioGroup.LayoutParams();
    }
    
    /**
     * <p>This set of layout parameters defaults the width and the height of the 
     * children to {@link #WRAP_CONTENT} when they are not specified in the 
     * XML file. Otherwise, this class ueses the values read from the XML file.</p>
     * 
     * @see android.R.styleable#LinearLayout_Layout 
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }
        
        /**
         * <p>Falls back to WRAP_CONTENT when width or height is missing.</p>
         */
        @Override 
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
        
            // TypedArray.getLayoutDimension throws when the attribute is absent, so a missing
            // width or height is checked first and falls back to WRAP_CONTENT.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                 width = WRAP_CONTENT;
            }
            
            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                 height = WRAP_CONTENT;
            }
        }
    }
    
    /**
     * <p>Listener for checked-state changes in the group.</p>
     */
    public interface OnGroupCheckListener{
    	
    }
    
    @SuppressLint("NewApi")
	@Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this class name rather than LinearLayout's.
        event.setClassName(MulRadioGroup.class.getName());
    }
	
	    @SuppressLint("NewApi")
		@Override
	    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
	        super.onInitializeAccessibilityNodeInfo(info);
	        info.setClassName(MulRadioGroup.class.getName());
	    }
	    
	    /**
	     * isChecked is not read: any change, including an uncheck, unchecks the previously
	     * recorded button and records the changed button's id.
	     */
	    private final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	        
	        @Override
	        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
	            
	            if (!ignoreChange) {
	                // Unchecking the old button calls back into this listener; the flag stops that
	                // nested call from overwriting checkedId.
	                ignoreChange = true;
	                if (checkedId != View.NO_ID) {
	                	setCheckedById(checkedId, false);
	                }
	                ignoreChange = false;
	                int newCheckedId = view.getId();
	                checkedId = newCheckedId;
	            }          
	        }
	    }
	    
	    /**
	     * <p>Wires child radio buttons to the group's checked-change listener
	     * and forwards hierarchy events to the user listener.</p>
	     */
	    private final class HierarchyChangeListener implements OnHierarchyChangeListener {
	        
	        private OnHierarchyChangeListener delegate;

	        @Override
	        public void onChildViewAdded(View parent, View child) {
	            
	            // Only direct RadioButton children get this listener. Buttons inside nested
	            // layouts rely on the touch listeners alone.
	            if (parent == MulRadioGroup.this && child instanceof RadioButton) {
	                if (child.getId() == View.NO_ID) {
	                    // A button needs an id for setCheckedById to find it later, so its
	                    // hashCode stands in as the id.
	                    child.setId(child.hashCode());
	                }
	                
	                ((RadioButton) child).setOnCheckedChangeListener(changeListener);
	            }
	            
	            // The user listener receives every event, including those for views that are not
	            // buttons.
	            if (delegate != null) {
	                delegate.onChildViewAdded(parent, child);
	            }
	        }

	        @Override
	        public void onChildViewRemoved(View parent, View child) {
	            
	            // Detaching stops a removed button from changing checkedId.
	            if (parent == MulRadioGroup.this && child instanceof RadioButton) {
	                ((RadioButton) child).setOnCheckedChangeListener(null);
	            }
	            
	            if (delegate != null) {
	                delegate.onChildViewRemoved(parent, child);
	            }
	        }
	    }

}
