/*
 * Lays out a container whose children are built from the LWFrames list and arranged in a single
 * row or column. Each child receives the encoding map extended with this frame's size, size mode,
 * resolution, frame visibility and tape width, and inherits this frame's draw-area type.
 * determineContentSize adds up the children along the layout axis and takes the maximum across it.
 * setBounds slices the frame's rectangle in the same order and stretches the last child to the far
 * edge. Drawing and page changes go to every child before the frame's own handling.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectDataFrame extends ObjectData {
    /**
     * Never null after construction; it is an empty list when LWFrames is absent or no entry could
     * be built.
     */
    public List<ObjectData> mChildren;
    private LayoutDirection mLayoutDirection;


    public ObjectDataFrame(Map<String, Object> map, Map<String, Object> encodeObject, ObjectDataFactory parser) {
        super(map, encodeObject);

        this.mLayoutDirection = Utils.getEnumValue(LayoutDirection.class, (String) map.get("LWLayoutDirection"));
        if (mLayoutDirection == null){
            mLayoutDirection = LayoutDirection.Horizontal;
        }

        List<Map<String, Object>> frames = (List<Map<String, Object>>)map.get("LWFrames");
        List<ObjectData> children = new ArrayList<>();
        if (frames != null) {
            // A copy, so the extra parameters reach only these children and the caller's
            // encodeObject map is left unchanged.
            Map<String, Object> objectParams = new HashMap<>(encodeObject);
            objectParams.put("ObjectParameterBaseWidth", this.getContentSize().width);
            objectParams.put("ObjectParameterBaseHeight", this.getContentSize().height);
            objectParams.put("ObjectParameterSizeMode", this.getFrameSizeMode());
            objectParams.put("ObjectParameterResolution",  getResolution());
            objectParams.put("ObjectParameterShowFrame", shouldShowFrame());
            objectParams.put("ObjectParameterTapeWidth", getTapeWidth());
            for(Map<String, Object> frame : frames) {
                ObjectData child = parser.create(frame, objectParams);
                // Entries the factory returns as null are skipped, so there can be fewer children
                // than frame entries.
                if (child == null) continue;
                child.setParentDrawAreaType(drawAreaType);
                children.add(child);
            }
        }
        this.mChildren = children;
    }

    @Override
    public SizeF determineContentSize() {
        SizeF contentSize = new SizeF();

        // Example: children of 30x10 and 20x15 give 50x15 when horizontal and 30x25 when vertical.
        if (this.mLayoutDirection == LayoutDirection.Horizontal) {
            for(ObjectData child : this.mChildren) {
                SizeF sizeOfChild = child.getDeterminedContentSize();
                contentSize.width += sizeOfChild.width;
                contentSize.height = Math.max(contentSize.height, sizeOfChild.height);

            }
        } else if (this.mLayoutDirection == LayoutDirection.Vertical) {
            for(ObjectData child : this.mChildren) {
                SizeF sizeOfChild = child.getDeterminedContentSize();
                contentSize.width = Math.max(contentSize.width, sizeOfChild.width);
                contentSize.height += sizeOfChild.height;
            }
        }
        // 子オブジェクトがない場合は自身のサイズも考慮する
        if (this.mChildren == null || this.mChildren.size() < 1) {
            // With no children the loops leave 0x0, so the stored mContentSize becomes the result.
            contentSize.width = Math.max(contentSize.width, mContentSize.width);
            contentSize.height = Math.max(contentSize.height, mContentSize.height);
        }

        return contentSize;
    }

    public boolean adjustsBoundsOfLastChild() {
        return true;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Children are drawn first and the frame's own drawing comes last, on top of them.
        for(ObjectData child : this.mChildren) {
            child.drawContent(canvas);
        }

        super.drawContent(canvas);
    }

    @Override
    public void setBounds(RectF rect) {
        super.setBounds(rect);

        // Each child gets its determined size along the layout axis and the frame's full extent
        // across it. Any direction other than Horizontal is laid out vertically here.
        float x = rect.left, y = rect.top;
        for(ObjectData child : this.mChildren) {

            SizeF sizeOfChild = child.getDeterminedContentSize();
            RectF frame;
            if (mLayoutDirection == LayoutDirection.Horizontal) {
                 frame = new RectF(x, y, x + sizeOfChild.width, y + rect.height());
                 x += sizeOfChild.width;
            } else {
                frame = new RectF(x, y, x + rect.width(), y + sizeOfChild.height);
                y += sizeOfChild.height;
            }
            child.setBounds(frame);
        }
        // Example: in a horizontal frame 100 wide, children 30 and 50 wide fill offsets 0-30 and
        // 30-80, then the last one is widened to 30-100. If the children overflow, the last right
        // edge is pulled back to the frame's edge.
        if (this.mChildren.size() > 0 && this.adjustsBoundsOfLastChild()) {
            ObjectData lastChild = this.mChildren.get(this.mChildren.size() -1);
            RectF frame = lastChild.getBounds();
            if (mLayoutDirection == LayoutDirection.Horizontal) {
                frame.right = rect.right;
            } else {
                frame.bottom = rect.bottom;
            }
            // Passing the edited rectangle back through setBounds lets a nested frame lay out its
            // own children again in the stretched area.
            lastChild.setBounds(frame);
        }
    }

    @Override
    public void setPage(int page) {
        for(ObjectData child : this.mChildren) {
            child.setPage(page);
        }
        super.setPage(page);
    }
}
