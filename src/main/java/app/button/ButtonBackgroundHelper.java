/*
 * Builds and updates a MaterialButton background: a RippleDrawable wraps an InsetDrawable around a
 * two-layer LayerDrawable of MaterialShapeDrawables, with a white shape as the ripple mask.
 * createBackground reads the public fields (shape, insets, stroke, tints, ripple colors,
 * elevation), so they must be set before it runs. After that, changes reach the existing drawables
 * only through setShapeAppearance, updateTint or updatePadding. The lookup methods find drawables
 * inside the stored ripple by fixed layer indexes, so they depend on the nesting createBackground
 * builds and return null before it has run.
 */
package app.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.epson.labeleditormobile.R;
import com.google.android.material.button.MaterialButton;

import ripple.RippleColors;

import shape.MaterialShapeDrawable;
import shape.MaterialShapeLayer;
import shape.ShapeAppearanceModel;

import app.text.DimensionKt;

import java.util.WeakHashMap;

import views.ViewCompat;
import views.ViewCompatInfo;

public class ButtonBackgroundHelper {
    public final MaterialButton button;

    /**
     * This shape is given to all three drawables made in createBackground, and setShapeAppearance
     * replaces it.
     */
    public ShapeAppearanceModel shapeAppearance;

    /**
     * These insets are applied to the InsetDrawable around the shape layers. updatePadding keeps
     * the button's vertical padding in step with insetTop and insetBottom.
     */
    public int insetBottom;
    public int insetTop;
    public int insetRight;
    public int insetLeft;
    public int strokeWidth;
    public ColorStateList strokeTint;
    public PorterDuff.Mode pmode;
    public ColorStateList csl;
    /**
     * When true, the stroke-only layer at index 0 takes the theme's colorSurface; when false it is
     * transparent.
     */
    public boolean useSurfaceColor = false;
    public boolean hasChanged;
    public boolean layoutDone = false;
    public boolean isLoaded = false;
    /**
     * The white shape given to the RippleDrawable as its mask.
     */
    public Drawable surfaceDrawable;
    public int cornerRadius;
    public ColorStateList rcsl;
    public int elevation;
    /**
     * Holds the RippleDrawable that is set as the button background. Every lookup method starts
     * from this field.
     */
    public LayerDrawable layerDrawable;

    public ButtonBackgroundHelper(MaterialButton button, ShapeAppearanceModel model) {
        this.button = button;
        this.shapeAppearance = model;
    }

    /**
     * Stores the model so a later createBackground uses it. It then pushes the model into each
     * existing drawable it finds and invalidates them so they redraw with the new shape.
     */
    public void setShapeAppearance(ShapeAppearanceModel shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        MaterialShapeDrawable outerMaterialDrawable = getOuterMaterialDrawable();
        if (outerMaterialDrawable != null) {
            outerMaterialDrawable.drawableState.shapeAppearanceModel = shapeAppearance;
            outerMaterialDrawable.invalidateSelf();
        }
        MaterialShapeDrawable materialDrawable = getInnerMaterialDrawable();
        if (materialDrawable != null) {
            materialDrawable.drawableState.shapeAppearanceModel = shapeAppearance;
            materialDrawable.invalidateSelf();
        }

        if (getBackgroundLayer() != null) {
            getBackgroundLayer().setShapeAppearanceModel(shapeAppearance);
        }
    }

    public final void updatePadding(int newInsetTop, int newInsetBottom) {
        WeakHashMap<View, ViewCompatInfo> infoMap = ViewCompat.infoMap;
        int start = ViewCompat.Paddings.getPaddingStart(this.button);
        int top = this.button.getPaddingTop();
        int end = ViewCompat.Paddings.getPaddingEnd(this.button);
        int bottom = this.button.getPaddingBottom();
        // The old insets are read before the fields are overwritten, because the padding shift is
        // new minus old. For example, top padding 20 with insetTop changing from 6 to 10 gives top
        // padding 24.
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        // While layoutDone is false the background is rebuilt from the inset fields, which is why
        // they are assigned before this call.
        if (!this.layoutDone) {
            createBackground();
        }
        // Shift the padding by the change in the vertical insets.
        ViewCompat.Paddings.setPaddingRelative(this.button, start, top + newInsetTop - oldInsetTop, end, bottom + newInsetBottom - oldInsetBottom);
    }

    public final void createBackground() {
        RippleDrawable rippleDrawable;
        MaterialButton button = this.button;
        // This is the fill layer, tinted with csl (and with pmode when set) and stroked with
        // strokeWidth and strokeTint. It ends up at index 1 of the inner LayerDrawable.
        MaterialShapeDrawable materialDrawable = new MaterialShapeDrawable(this.shapeAppearance);

        materialDrawable.initialize(this.button.getContext());

        materialDrawable.setTintList(this.csl);

        if (this.pmode != null) {
            materialDrawable.setTintMode(this.pmode);
        }
        materialDrawable.setStroke(this.strokeWidth, this.strokeTint);

        // This is the stroke-only layer at index 0. It has a transparent fill and a stroke of the
        // same width, colored by useSurfaceColor.
        MaterialShapeDrawable materialDrawable2 = new MaterialShapeDrawable(this.shapeAppearance);

        materialDrawable2.setTint(Color.TRANSPARENT);

        MaterialShapeDrawable materialDrawable3 = materialDrawable2;
        int strokeWidth2 = this.strokeWidth;
        materialDrawable3.setStrokeColor(strokeWidth2, this.useSurfaceColor ? DimensionKt.resolveColor(this.button, R.attr.colorSurface) : Color.TRANSPARENT);
        // Stored in surfaceDrawable and given an opaque white tint before it becomes the ripple
        // mask.
        MaterialShapeDrawable shape = new MaterialShapeDrawable(this.shapeAppearance);
        this.surfaceDrawable = shape;
        shape.setTint(Color.WHITE);

        // The ripple colors are rcsl after RippleColors.sanitize.
        ColorStateList sanitize = RippleColors.sanitize(this.rcsl);

        // Index 0 holds the stroke-only layer and index 1 the fill layer. findMaterialDrawable
        // depends on this order.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{materialDrawable2, materialDrawable});

        // The insets pull the drawn shapes in from the button's bounds, and updatePadding shifts
        // the padding by the same amounts.
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        rippleDrawable = new RippleDrawable(sanitize, insetDrawable, this.surfaceDrawable);

        // Storing the ripple in a LayerDrawable field works because RippleDrawable is a
        // LayerDrawable.
        button.setInternalBackground(this.layerDrawable = rippleDrawable);
        //设置按钮 的内部背景为同一个 rippleDrawable
        MaterialShapeDrawable outerMaterialDrawable = getOuterMaterialDrawable();
        if (outerMaterialDrawable != null) {
            outerMaterialDrawable.setElevation(this.elevation);
        }
    }

    /**
     * Returns ripple layer 2 when the ripple has more than two layers, and layer 1 otherwise.
     * Returns null before createBackground or when there are fewer than two layers.
     */
    public MaterialShapeLayer getBackgroundLayer() {
        LayerDrawable layerDrawable = this.layerDrawable;
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 1) {
            return (MaterialShapeLayer) (layerDrawable.getNumberOfLayers() > 2 ? layerDrawable.getDrawable(2) : layerDrawable.getDrawable(1));
        }
        return null;
    }

    /**
     * Takes ripple layer 0, which is the InsetDrawable, down to its wrapped LayerDrawable. Returns
     * index 0 when z is true and index 1 when it is false. Returns null when no background exists,
     * and the casts assume the nesting built by createBackground.
     */
    public final MaterialShapeDrawable findMaterialDrawable(boolean z) {
        LayerDrawable layerDrawable = this.layerDrawable;
        return layerDrawable != null && layerDrawable.getNumberOfLayers() > 0 ? (MaterialShapeDrawable) ((LayerDrawable) ((InsetDrawable) this.layerDrawable.getDrawable(0)).getDrawable()).getDrawable(z ? 0 : 1) : null;
    }

    public final MaterialShapeDrawable getInnerMaterialDrawable() {
        return findMaterialDrawable(true);
    }

    public MaterialShapeDrawable getOuterMaterialDrawable() {
        return findMaterialDrawable(false);
    }

    /**
     * Reapplies the current stroke width and tint to the fill layer, and the stroke color to the
     * stroke-only layer. Nothing changes when the fill layer is not found.
     */
    public final void updateTint() {
        MaterialShapeDrawable outerMaterialDrawable = getOuterMaterialDrawable();
        MaterialShapeDrawable materialDrawable = getInnerMaterialDrawable();
        if (outerMaterialDrawable != null) {
            outerMaterialDrawable.setStroke(strokeWidth, strokeTint);
            if (materialDrawable != null) {
                int strokeWidth = this.strokeWidth;
                materialDrawable.setStrokeColor(strokeWidth, useSurfaceColor ? DimensionKt.resolveColor(button, R.attr.colorSurface) : Color.TRANSPARENT);
            }
        }

    }
}
