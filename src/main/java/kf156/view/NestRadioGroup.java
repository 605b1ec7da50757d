package kf156.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 嵌套RadioButton，提供按钮嵌套功能
 */
public class NestRadioGroup extends LinearLayout {

	// holds the checked id; the selection is empty by default
    private int checkedId = -1;
    /**Listener attached to each child compound button*/
    private CompoundButton.OnCheckedChangeListener changeListener;
    /**Tracks children added to or removed from the group*/
    private HierarchyChangeListener hierarchyListener;
    /**Set while checked states are changed internally to avoid recursion*/
    private boolean ignoreChange = false;
    /**The listener*/
    private OnGroupCheckListener listener;
    
	@Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new NestRadioGroup.LayoutParams(getContext(), attrs);
    }
    
	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

        // Horizontal by default. An android:orientation in XML is overridden here, because this
        // runs after the attributes are read.
        setOrientation(HORIZONTAL);
        checkedId = View.NO_ID;
        changeListener = new CheckedChangeListener();
        hierarchyListener = new HierarchyChangeListener();
	    // Registered through super because the override below only stores a delegate.
	    super.setOnHierarchyChangeListener(hierarchyListener);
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

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pair listener
        hierarchyListener.delegate = listener;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // checks the appropriate button as requested in the XML file
        if (checkedId != View.NO_ID) {
            ignoreChange = true;
            setCheckedById(checkedId, true);
            ignoreChange = false;
            // Re-stores the same value.
            setCheckedId(checkedId);
        }
    }

	// 递归收集容器内所有的CompoundButton，没有时返回null
	private List<CompoundButton> getCompoundButtons(View container){
		// A CompoundButton is returned on its own; its subtree is not searched.
		if( container instanceof CompoundButton){
			List<CompoundButton> views = new ArrayList<CompoundButton>();
			views.add((CompoundButton)container);
			return views;
		}else if(container instanceof ViewGroup){
			ViewGroup group = (ViewGroup)container;
			List<CompoundButton> views = null;
			List<CompoundButton> subviews = null;
			for(int i=0,count=group.getChildCount();i<count;++i){
				subviews = getCompoundButtons(group.getChildAt(i));
				if( subviews != null ){
					if(views==null){
						views = new ArrayList<CompoundButton>();
					}
					views.addAll(subviews);
				}
			}
			// Returns null, not an empty list, when no button exists at any depth. Callers check
			// for null.
			return views;
		}
		return null;
	}
	
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
    	// sync the checked id with checked buttons being added
        List<CompoundButton> views = getCompoundButtons(child);
        
        if( views != null ){
        	for(CompoundButton button : views){
	        	if( button!=null ){
	        		if( button.isChecked() ){
	            		// The flag keeps the old button's uncheck callback from replacing
	            		// checkedId with the old button's own id.
	            		ignoreChange = true;
	            		
	                    if (checkedId != View.NO_ID) {
	                        // findViewById sees only views already in the group. Earlier checked
	                        // buttons inside the same new child stay checked, and checkedId ends
	                        // on the last one in traversal order.
	                        setCheckedById(checkedId, false);
	                    }
	                    ignoreChange = false;
	                    
	                    if (button.getId() == View.NO_ID
	                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	                        button.setId(View.generateViewId());
	                    }
	                    setCheckedId(button.getId());
	            	}
	        	}
        	}
        }
        
        // onChildViewAdded runs from here, after the sync above, so the new buttons get their
        // listener only once their checked state has been handled.
        super.addView(child, index, params);
    }
    /**
     * 控制指定的RadioButton显示效果
     * <p>Sets the checked state of the button whose identifier is passed in.</p>
     * 
     * @param id
     * 		the unique id of the button in this group
     * @param ischecked
     * 		the checked state to set
     */
    private void setCheckedById(int id, boolean ischecked) {
        // Searches the whole subtree, so nested buttons are found. Callers guard against NO_ID
        // first.
        View button = findViewById(id);
        if (button != null && button instanceof CompoundButton) {
            ((CompoundButton) button).setChecked(ischecked);
        }
    }
    
    private void setCheckedId(int id) {
        this.checkedId = id;
    }
    
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof NestRadioGroup.LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new NestRadioGroup.LayoutParams();
    }
    
    private final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            
            if (!ignoreChange) {
                ignoreChange = true;
                // Unchecks the previous selection at any depth; the flag blocks the resulting
                // nested callback.
                if (checkedId != View.NO_ID) {
                	setCheckedById(checkedId, false);
                }
                ignoreChange = false;
                int newCheckedId = buttonView.getId();
                setCheckedId(newCheckedId);
            }          
        }
    }
    
    /**
     * <p>Wires nested compound buttons to the group's checked-change listener
     * and forwards hierarchy events to the user listener.</p>
     */
    private final class HierarchyChangeListener implements OnHierarchyChangeListener {
        
        private OnHierarchyChangeListener delegate;
        
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onChildViewAdded(View parent, View child) {
        	// 只处理直接添加到本控件的子元素
            if (parent == NestRadioGroup.this ) {
            	
            	// Buttons added later inside a nested container are not wired, because that
            	// container's hierarchy events do not reach this listener.
            	List<CompoundButton> views = getCompoundButtons(child);
            	
            	if( views != null ){
            		
            		for(CompoundButton button : views ){
            			
            			if( button != null ){
            				if (button.getId() == View.NO_ID) {
                                // generateViewId exists only from API 17. Below that, a button
                                // without an id keeps NO_ID, cannot be found by setCheckedById and
                                // is never unchecked by the group.
                                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ){
                                	button.setId(View.generateViewId());
                                }
                            }
            				
            				button.setOnCheckedChangeListener(changeListener);
            			}
            		}
            	}
            }
            
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }
        
        @Override
        public void onChildViewRemoved(View parent, View child) {
            
        	if (parent == NestRadioGroup.this ) {
        		
        		List<CompoundButton> views = getCompoundButtons(child);
        		
        		if( views != null ){
        			for(CompoundButton button : views){
        				if(button != null){
        					// Detaching stops removed buttons from changing checkedId.
        					button.setOnCheckedChangeListener(null);
        				}
        			}
        		}
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}
