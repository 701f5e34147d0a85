/*
 * Holds static helpers used across the app, plus an encoder instance that writes ByteBuffer data
 * to files. The bitmap helpers draw a drawable, optionally with a centered overlay, into an
 * ARGB_8888 bitmap. They wrap it through the shared bitmapDescriptorFactory, which must be
 * assigned before any of them runs or toBitmapDescriptor fails its null check. Other helpers turn
 * a LocationInfo's fixed-point fields into an android Location, combine a runtime permission check
 * with an app-op check, binary-search sorted primitive arrays, round array sizes and map a
 * nullable Boolean to and from a byte. The static arrays are built once in the static initializer
 * and shared by every caller.
 */
package util;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.compat.AppOpsCompat;
import buffers.BufferFiles;
import util.coroutines.ContinuationCallback;
import check.Checks;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.jcommon.Debugger;
import app.util.CommonUtils;
import compat.ContextHelper;
import coroutines.EntryContinuation;
import coroutines.NoValueMarker;
import descriptor.BitmapDescriptorFactoryDelegate;
import encoding.EncodeOptions;
import encoding.ResourceEncoder;
import coroutines.flow.FlowSubscriber;
import icon.BitmapIcon;
import result.ResultUtils;
import tracking.PendingRequestTracker;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

import kotlin.Result;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.SharedFlowImpl;

public final class AppUtils implements ResourceEncoder, PendingRequestTracker {
    /**
     * Mutable static factory that toBitmapDescriptor reads on each call. Until it is assigned,
     * every bitmap helper that reaches toBitmapDescriptor throws from the null check there instead
     * of producing an icon.
     */
    public static BitmapDescriptorFactoryDelegate bitmapDescriptorFactory;
    /**
     * Zero-length arrays shared as empty results. Having no elements they cannot be changed, so
     * one instance serves every caller.
     */
    public static final int[] EMPTY_INTS;
    public static final Object[] EMPTY_OBJECTS;
    /**
     * Attribute id arrays. When one is passed to obtainStyledAttributes, each id's position in the
     * array is the index used to read it back from the resulting TypedArray, so inserting or
     * reordering entries shifts the index of every later attribute.
     */
    public static final int[] CropImageView;
    public static final int[] RecyclerView;
    /**
     * Single shared marker instance created with the label "NO_VALUE"; code that checks for it can
     * compare against this one object.
     */
    public static final NoValueMarker NO_VALUE;
    /**
     * Empty callback array shared by all users, like the other EMPTY_ arrays.
     */
    public static final ContinuationCallback[] EMPTY_RESUMES;
    public static final int[] AppBarLayout;
    public static final int[] AppBarLayout_Layout;
    public static final int[] Badge;
    public static final int[] BaseProgressIndicator;
    public static final int[] BottomSheetBehavior_Layout;
    public static final int[] Chip;
    public static final int[] ChipGroup;
    public static final int[] ClockFaceView;
    public static final int[] ClockHandView;
    public static final int[] ExtendedFloatingActionButton_Behavior_Layout;
    public static final int[] FloatingActionButton;
    public static final int[] FloatingActionButton_Behavior_Layout;
    public static final int[] FlowLayout;
    public static final int[] ForegroundLinearLayout;
    public static final int[] IndeterminateAnimatorDrawable;
    public static final int[] InputMethodEditText;
    public static final int[] MaterialButton;
    public static final int[] MaterialButtonToggleGroup;
    public static final int[] MaterialCalendar;
    public static final int[] MaterialCalendarItem;
    public static final int[] MaterialCheckBox;
    public static final int[] MaterialRadioButton;
    public static final int[] MaterialShape;
    public static final int[] MaterialTextAppearance;
    public static final int[] MaterialTextView;
    public static final int[] MaterialTimePicker;
    public static final int[] MaterialToolbar;
    public static final int[] NavigationView;
    public static final int[] RadiusAnimatorDrawable;
    public static final int[] ScrimInsetsFrameLayout;
    public static final int[] ScrollingViewBehavior_Layout;
    public static final int[] ShapeAppearance;
    public static final int[] SnackbarLayout;
    public static final int[] SwitchMaterial;
    public static final int[] TabLayout;
    public static final int[] TextAppearance;
    public static final int[] TextInputEditText;
    public static final int[] TextInputLayout;
    public static final int[] ThemeEnforcement;
    static {
        EMPTY_INTS = new int[0];
        EMPTY_OBJECTS = new Object[0];
        // Entries mix framework ids from android.R.attr with app-defined ids of the same or
        // similar names. These are distinct attributes, and each must keep its listed position for
        // index-based reads to stay correct.
        CropImageView = new int[] { com.syscom.eptt.android.R.attr.cropAspectRatioX, com.syscom.eptt.android.R.attr.cropAspectRatioY, com.syscom.eptt.android.R.attr.cropAutoZoomEnabled, com.syscom.eptt.android.R.attr.cropBackgroundColor, com.syscom.eptt.android.R.attr.cropBorderCornerColor, com.syscom.eptt.android.R.attr.cropBorderCornerLength, com.syscom.eptt.android.R.attr.cropBorderCornerOffset, com.syscom.eptt.android.R.attr.cropBorderCornerThickness, com.syscom.eptt.android.R.attr.cropBorderLineColor, com.syscom.eptt.android.R.attr.cropBorderLineThickness, com.syscom.eptt.android.R.attr.cropFixAspectRatio, com.syscom.eptt.android.R.attr.cropFlipHorizontally, com.syscom.eptt.android.R.attr.cropFlipVertically, com.syscom.eptt.android.R.attr.cropGuidelines, com.syscom.eptt.android.R.attr.cropGuidelinesColor, com.syscom.eptt.android.R.attr.cropGuidelinesThickness, com.syscom.eptt.android.R.attr.cropInitialCropWindowPaddingRatio, com.syscom.eptt.android.R.attr.cropMaxCropResultHeightPX, com.syscom.eptt.android.R.attr.cropMaxCropResultWidthPX, com.syscom.eptt.android.R.attr.cropMaxZoom, com.syscom.eptt.android.R.attr.cropMinCropResultHeightPX, com.syscom.eptt.android.R.attr.cropMinCropResultWidthPX, com.syscom.eptt.android.R.attr.cropMinCropWindowHeight, com.syscom.eptt.android.R.attr.cropMinCropWindowWidth, com.syscom.eptt.android.R.attr.cropMultiTouchEnabled, com.syscom.eptt.android.R.attr.cropSaveBitmapToInstanceState, com.syscom.eptt.android.R.attr.cropScaleType, com.syscom.eptt.android.R.attr.cropShape, com.syscom.eptt.android.R.attr.cropShowCropOverlay, com.syscom.eptt.android.R.attr.cropShowProgressBar, com.syscom.eptt.android.R.attr.cropSnapRadius, com.syscom.eptt.android.R.attr.cropTouchRadius };
        RecyclerView = new int[] { android.R.attr.orientation, android.R.attr.clipToPadding, android.R.attr.descendantFocusability, com.syscom.eptt.android.R.attr.fastScrollEnabled, com.syscom.eptt.android.R.attr.fastScrollHorizontalThumbDrawable, com.syscom.eptt.android.R.attr.fastScrollHorizontalTrackDrawable, com.syscom.eptt.android.R.attr.fastScrollVerticalThumbDrawable, com.syscom.eptt.android.R.attr.fastScrollVerticalTrackDrawable, com.syscom.eptt.android.R.attr.layoutManager, com.syscom.eptt.android.R.attr.reverseLayout, com.syscom.eptt.android.R.attr.spanCount, com.syscom.eptt.android.R.attr.stackFromEnd };
        NO_VALUE = new NoValueMarker("NO_VALUE");
        EMPTY_RESUMES = new ContinuationCallback[0];
        AppBarLayout = new int[] { android.R.attr.background, android.R.attr.touchscreenBlocksFocus, android.R.attr.keyboardNavigationCluster, com.sonimtech.csmlib.R.attr.elevation, com.syscom.eptt.android.R.attr.expanded, com.syscom.eptt.android.R.attr.liftOnScroll, com.syscom.eptt.android.R.attr.liftOnScrollTargetViewId, com.syscom.eptt.android.R.attr.statusBarForeground };
        AppBarLayout_Layout = new int[] { com.syscom.eptt.android.R.attr.layout_scrollEffect, com.syscom.eptt.android.R.attr.layout_scrollFlags, com.syscom.eptt.android.R.attr.layout_scrollInterpolator };
        Badge = new int[] { com.syscom.eptt.android.R.attr.backgroundColor, com.syscom.eptt.android.R.attr.badgeGravity, com.syscom.eptt.android.R.attr.badgeRadius, com.syscom.eptt.android.R.attr.badgeTextColor, com.syscom.eptt.android.R.attr.badgeWidePadding, com.syscom.eptt.android.R.attr.badgeWithTextRadius, com.syscom.eptt.android.R.attr.horizontalOffset, com.syscom.eptt.android.R.attr.horizontalOffsetWithText, com.syscom.eptt.android.R.attr.maxCharacterCount, com.syscom.eptt.android.R.attr.number, com.syscom.eptt.android.R.attr.verticalOffset, com.syscom.eptt.android.R.attr.verticalOffsetWithText };
        BaseProgressIndicator = new int[] { android.R.attr.indeterminate, com.syscom.eptt.android.R.attr.hideAnimationBehavior, com.syscom.eptt.android.R.attr.indicatorColor, com.syscom.eptt.android.R.attr.minHideDelay, com.syscom.eptt.android.R.attr.showAnimationBehavior, com.syscom.eptt.android.R.attr.showDelay, com.syscom.eptt.android.R.attr.trackColor, com.syscom.eptt.android.R.attr.trackCornerRadius, com.syscom.eptt.android.R.attr.trackThickness };
        BottomSheetBehavior_Layout = new int[] { android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.elevation, com.sonimtech.csmlib.R.attr.backgroundTint, com.syscom.eptt.android.R.attr.behavior_draggable, com.syscom.eptt.android.R.attr.behavior_expandedOffset, com.syscom.eptt.android.R.attr.behavior_fitToContents, com.syscom.eptt.android.R.attr.behavior_halfExpandedRatio, com.syscom.eptt.android.R.attr.behavior_hideable, com.syscom.eptt.android.R.attr.behavior_peekHeight, com.syscom.eptt.android.R.attr.behavior_saveFlags, com.syscom.eptt.android.R.attr.behavior_skipCollapsed, com.syscom.eptt.android.R.attr.gestureInsetBottomIgnored, com.syscom.eptt.android.R.attr.paddingBottomSystemWindowInsets, com.syscom.eptt.android.R.attr.paddingLeftSystemWindowInsets, com.syscom.eptt.android.R.attr.paddingRightSystemWindowInsets, com.syscom.eptt.android.R.attr.paddingTopSystemWindowInsets, com.syscom.eptt.android.R.attr.shapeAppearance, com.syscom.eptt.android.R.attr.shapeAppearanceOverlay };
        Chip = new int[] { android.R.attr.textAppearance, android.R.attr.textSize, android.R.attr.textColor, android.R.attr.ellipsize, android.R.attr.maxWidth, android.R.attr.text, android.R.attr.checkable, com.syscom.eptt.android.R.attr.checkedIcon, com.syscom.eptt.android.R.attr.checkedIconEnabled, com.syscom.eptt.android.R.attr.checkedIconTint, com.syscom.eptt.android.R.attr.checkedIconVisible, com.syscom.eptt.android.R.attr.chipBackgroundColor, com.syscom.eptt.android.R.attr.chipCornerRadius, com.syscom.eptt.android.R.attr.chipEndPadding, com.syscom.eptt.android.R.attr.chipIcon, com.syscom.eptt.android.R.attr.chipIconEnabled, com.syscom.eptt.android.R.attr.chipIconSize, com.syscom.eptt.android.R.attr.chipIconTint, com.syscom.eptt.android.R.attr.chipIconVisible, com.syscom.eptt.android.R.attr.chipMinHeight, com.syscom.eptt.android.R.attr.chipMinTouchTargetSize, com.syscom.eptt.android.R.attr.chipStartPadding, com.syscom.eptt.android.R.attr.chipStrokeColor, com.syscom.eptt.android.R.attr.chipStrokeWidth, com.syscom.eptt.android.R.attr.chipSurfaceColor, com.sonimtech.csmlib.R.attr.closeIcon, com.syscom.eptt.android.R.attr.closeIconEnabled, com.syscom.eptt.android.R.attr.closeIconEndPadding, com.syscom.eptt.android.R.attr.closeIconSize, com.syscom.eptt.android.R.attr.closeIconStartPadding, com.syscom.eptt.android.R.attr.closeIconTint, com.syscom.eptt.android.R.attr.closeIconVisible, com.syscom.eptt.android.R.attr.ensureMinTouchTargetSize, com.syscom.eptt.android.R.attr.hideMotionSpec, com.syscom.eptt.android.R.attr.iconEndPadding, com.syscom.eptt.android.R.attr.iconStartPadding, com.syscom.eptt.android.R.attr.rippleColor, com.syscom.eptt.android.R.attr.shapeAppearance, com.syscom.eptt.android.R.attr.shapeAppearanceOverlay, com.syscom.eptt.android.R.attr.showMotionSpec, com.syscom.eptt.android.R.attr.textEndPadding, com.syscom.eptt.android.R.attr.textStartPadding };
        ChipGroup = new int[] { com.syscom.eptt.android.R.attr.checkedChip, com.syscom.eptt.android.R.attr.chipSpacing, com.syscom.eptt.android.R.attr.chipSpacingHorizontal, com.syscom.eptt.android.R.attr.chipSpacingVertical, com.syscom.eptt.android.R.attr.selectionRequired, com.syscom.eptt.android.R.attr.singleLine, com.syscom.eptt.android.R.attr.singleSelection };
        ClockFaceView = new int[] { com.syscom.eptt.android.R.attr.clockFaceBackgroundColor, com.syscom.eptt.android.R.attr.clockNumberTextColor };
        ClockHandView = new int[] { com.syscom.eptt.android.R.attr.clockHandColor, com.syscom.eptt.android.R.attr.materialCircleRadius, com.syscom.eptt.android.R.attr.selectorSize };
        ExtendedFloatingActionButton_Behavior_Layout = new int[] { com.syscom.eptt.android.R.attr.behavior_autoHide, com.syscom.eptt.android.R.attr.behavior_autoShrink };
        FloatingActionButton = new int[] { android.R.attr.enabled, com.sonimtech.csmlib.R.attr.backgroundTint, com.sonimtech.csmlib.R.attr.backgroundTintMode, com.syscom.eptt.android.R.attr.borderWidth, com.sonimtech.csmlib.R.attr.elevation, com.syscom.eptt.android.R.attr.ensureMinTouchTargetSize, com.syscom.eptt.android.R.attr.fabCustomSize, com.syscom.eptt.android.R.attr.fabSize, com.syscom.eptt.android.R.attr.hideMotionSpec, com.syscom.eptt.android.R.attr.hoveredFocusedTranslationZ, com.syscom.eptt.android.R.attr.maxImageSize, com.syscom.eptt.android.R.attr.pressedTranslationZ, com.syscom.eptt.android.R.attr.rippleColor, com.syscom.eptt.android.R.attr.shapeAppearance, com.syscom.eptt.android.R.attr.shapeAppearanceOverlay, com.syscom.eptt.android.R.attr.showMotionSpec, com.syscom.eptt.android.R.attr.useCompatPadding };
        FloatingActionButton_Behavior_Layout = new int[] { com.syscom.eptt.android.R.attr.behavior_autoHide };
        FlowLayout = new int[] { com.syscom.eptt.android.R.attr.itemSpacing, com.syscom.eptt.android.R.attr.lineSpacing };
        ForegroundLinearLayout = new int[] { android.R.attr.foreground, android.R.attr.foregroundGravity, com.syscom.eptt.android.R.attr.foregroundInsidePadding };
        IndeterminateAnimatorDrawable = new int[] { com.syscom.eptt.android.R.attr.indeterminateAnimationType, com.syscom.eptt.android.R.attr.indicatorDirectionLinear };
        InputMethodEditText = new int[] { android.R.attr.inputType };
        MaterialButton = new int[] { android.R.attr.background, android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop, android.R.attr.insetBottom, android.R.attr.checkable, com.sonimtech.csmlib.R.attr.backgroundTint, com.sonimtech.csmlib.R.attr.backgroundTintMode, com.syscom.eptt.android.R.attr.cornerRadius, com.sonimtech.csmlib.R.attr.elevation, com.sonimtech.csmlib.R.attr.icon, com.syscom.eptt.android.R.attr.iconGravity, com.syscom.eptt.android.R.attr.iconPadding, com.syscom.eptt.android.R.attr.iconSize, com.sonimtech.csmlib.R.attr.iconTint, com.sonimtech.csmlib.R.attr.iconTintMode, com.syscom.eptt.android.R.attr.rippleColor, com.syscom.eptt.android.R.attr.shapeAppearance, com.syscom.eptt.android.R.attr.shapeAppearanceOverlay, com.syscom.eptt.android.R.attr.strokeColor, com.syscom.eptt.android.R.attr.strokeWidth };
        MaterialButtonToggleGroup = new int[] { com.syscom.eptt.android.R.attr.checkedButton, com.syscom.eptt.android.R.attr.selectionRequired, com.syscom.eptt.android.R.attr.singleSelection };
        MaterialCalendar = new int[] { android.R.attr.windowFullscreen, com.syscom.eptt.android.R.attr.dayInvalidStyle, com.syscom.eptt.android.R.attr.daySelectedStyle, com.syscom.eptt.android.R.attr.dayStyle, com.syscom.eptt.android.R.attr.dayTodayStyle, com.syscom.eptt.android.R.attr.nestedScrollable, com.syscom.eptt.android.R.attr.rangeFillColor, com.syscom.eptt.android.R.attr.yearSelectedStyle, com.syscom.eptt.android.R.attr.yearStyle, com.syscom.eptt.android.R.attr.yearTodayStyle };
        MaterialCalendarItem = new int[] { android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop, android.R.attr.insetBottom, com.syscom.eptt.android.R.attr.itemFillColor, com.syscom.eptt.android.R.attr.itemShapeAppearance, com.syscom.eptt.android.R.attr.itemShapeAppearanceOverlay, com.syscom.eptt.android.R.attr.itemStrokeColor, com.syscom.eptt.android.R.attr.itemStrokeWidth, com.syscom.eptt.android.R.attr.itemTextColor };
        MaterialCheckBox = new int[] { com.sonimtech.csmlib.R.attr.buttonTint, com.syscom.eptt.android.R.attr.useMaterialThemeColors };
        MaterialRadioButton = new int[] { com.sonimtech.csmlib.R.attr.buttonTint, com.syscom.eptt.android.R.attr.useMaterialThemeColors };
        MaterialShape = new int[] { com.syscom.eptt.android.R.attr.shapeAppearance, com.syscom.eptt.android.R.attr.shapeAppearanceOverlay };
        MaterialTextAppearance = new int[] { android.R.attr.letterSpacing, android.R.attr.lineHeight, com.sonimtech.csmlib.R.attr.lineHeight };
        MaterialTextView = new int[] { android.R.attr.textAppearance, android.R.attr.lineHeight, com.sonimtech.csmlib.R.attr.lineHeight };
        MaterialTimePicker = new int[] { com.syscom.eptt.android.R.attr.clockIcon, com.syscom.eptt.android.R.attr.keyboardIcon };
        MaterialToolbar = new int[] { com.syscom.eptt.android.R.attr.navigationIconTint, com.syscom.eptt.android.R.attr.subtitleCentered, com.syscom.eptt.android.R.attr.titleCentered };
        NavigationView = new int[] { android.R.attr.layout_gravity, android.R.attr.background, android.R.attr.fitsSystemWindows, android.R.attr.maxWidth, com.syscom.eptt.android.R.attr.bottomInsetScrimEnabled, com.syscom.eptt.android.R.attr.dividerInsetEnd, com.syscom.eptt.android.R.attr.dividerInsetStart, com.syscom.eptt.android.R.attr.drawerLayoutCornerSize, com.sonimtech.csmlib.R.attr.elevation, com.syscom.eptt.android.R.attr.headerLayout, com.syscom.eptt.android.R.attr.itemBackground, com.syscom.eptt.android.R.attr.itemHorizontalPadding, com.syscom.eptt.android.R.attr.itemIconPadding, com.syscom.eptt.android.R.attr.itemIconSize, com.syscom.eptt.android.R.attr.itemIconTint, com.syscom.eptt.android.R.attr.itemMaxLines, com.syscom.eptt.android.R.attr.itemShapeAppearance, com.syscom.eptt.android.R.attr.itemShapeAppearanceOverlay, com.syscom.eptt.android.R.attr.itemShapeFillColor, com.syscom.eptt.android.R.attr.itemShapeInsetBottom, com.syscom.eptt.android.R.attr.itemShapeInsetEnd, com.syscom.eptt.android.R.attr.itemShapeInsetStart, com.syscom.eptt.android.R.attr.itemShapeInsetTop, com.syscom.eptt.android.R.attr.itemTextAppearance, com.syscom.eptt.android.R.attr.itemTextColor, com.syscom.eptt.android.R.attr.itemVerticalPadding, com.syscom.eptt.android.R.attr.menu, com.syscom.eptt.android.R.attr.shapeAppearance, com.syscom.eptt.android.R.attr.shapeAppearanceOverlay, com.syscom.eptt.android.R.attr.subheaderColor, com.syscom.eptt.android.R.attr.subheaderInsetEnd, com.syscom.eptt.android.R.attr.subheaderInsetStart, com.syscom.eptt.android.R.attr.subheaderTextAppearance, com.syscom.eptt.android.R.attr.topInsetScrimEnabled };
        RadiusAnimatorDrawable = new int[] { com.syscom.eptt.android.R.attr.materialCircleRadius };
        ScrimInsetsFrameLayout = new int[] { com.syscom.eptt.android.R.attr.insetForeground };
        ScrollingViewBehavior_Layout = new int[] { com.syscom.eptt.android.R.attr.behavior_overlapTop };
        ShapeAppearance = new int[] { com.syscom.eptt.android.R.attr.cornerFamily, com.syscom.eptt.android.R.attr.cornerFamilyBottomLeft, com.syscom.eptt.android.R.attr.cornerFamilyBottomRight, com.syscom.eptt.android.R.attr.cornerFamilyTopLeft, com.syscom.eptt.android.R.attr.cornerFamilyTopRight, com.syscom.eptt.android.R.attr.cornerSize, com.syscom.eptt.android.R.attr.cornerSizeBottomLeft, com.syscom.eptt.android.R.attr.cornerSizeBottomRight, com.syscom.eptt.android.R.attr.cornerSizeTopLeft, com.syscom.eptt.android.R.attr.cornerSizeTopRight };
        SnackbarLayout = new int[] { android.R.attr.maxWidth, com.syscom.eptt.android.R.attr.actionTextColorAlpha, com.syscom.eptt.android.R.attr.animationMode, com.syscom.eptt.android.R.attr.backgroundOverlayColorAlpha, com.sonimtech.csmlib.R.attr.backgroundTint, com.sonimtech.csmlib.R.attr.backgroundTintMode, com.sonimtech.csmlib.R.attr.elevation, com.syscom.eptt.android.R.attr.maxActionInlineWidth };
        SwitchMaterial = new int[] { com.syscom.eptt.android.R.attr.useMaterialThemeColors };
        TabLayout = new int[] { com.syscom.eptt.android.R.attr.tabBackground, com.syscom.eptt.android.R.attr.tabContentStart, com.syscom.eptt.android.R.attr.tabGravity, com.syscom.eptt.android.R.attr.tabIconTint, com.syscom.eptt.android.R.attr.tabIconTintMode, com.syscom.eptt.android.R.attr.tabIndicator, com.syscom.eptt.android.R.attr.tabIndicatorAnimationDuration, com.syscom.eptt.android.R.attr.tabIndicatorAnimationMode, com.syscom.eptt.android.R.attr.tabIndicatorColor, com.syscom.eptt.android.R.attr.tabIndicatorFullWidth, com.syscom.eptt.android.R.attr.tabIndicatorGravity, com.syscom.eptt.android.R.attr.tabIndicatorHeight, com.syscom.eptt.android.R.attr.tabInlineLabel, com.syscom.eptt.android.R.attr.tabMaxWidth, com.syscom.eptt.android.R.attr.tabMinWidth, com.syscom.eptt.android.R.attr.tabMode, com.syscom.eptt.android.R.attr.tabPadding, com.syscom.eptt.android.R.attr.tabPaddingBottom, com.syscom.eptt.android.R.attr.tabPaddingEnd, com.syscom.eptt.android.R.attr.tabPaddingStart, com.syscom.eptt.android.R.attr.tabPaddingTop, com.syscom.eptt.android.R.attr.tabRippleColor, com.syscom.eptt.android.R.attr.tabSelectedTextColor, com.syscom.eptt.android.R.attr.tabTextAppearance, com.syscom.eptt.android.R.attr.tabTextColor, com.syscom.eptt.android.R.attr.tabUnboundedRipple };
        TextAppearance = new int[] { android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.textColorLink, android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.fontFamily, android.R.attr.textFontWeight, com.sonimtech.csmlib.R.attr.fontFamily, com.sonimtech.csmlib.R.attr.fontVariationSettings, com.sonimtech.csmlib.R.attr.textAllCaps, com.syscom.eptt.android.R.attr.textLocale };
        TextInputEditText = new int[] { com.syscom.eptt.android.R.attr.textInputLayoutFocusedRectEnabled };
        TextInputLayout = new int[] { android.R.attr.enabled, android.R.attr.textColorHint, android.R.attr.maxWidth, android.R.attr.minWidth, android.R.attr.hint, com.syscom.eptt.android.R.attr.boxBackgroundColor, com.syscom.eptt.android.R.attr.boxBackgroundMode, com.syscom.eptt.android.R.attr.boxCollapsedPaddingTop, com.syscom.eptt.android.R.attr.boxCornerRadiusBottomEnd, com.syscom.eptt.android.R.attr.boxCornerRadiusBottomStart, com.syscom.eptt.android.R.attr.boxCornerRadiusTopEnd, com.syscom.eptt.android.R.attr.boxCornerRadiusTopStart, com.syscom.eptt.android.R.attr.boxStrokeColor, com.syscom.eptt.android.R.attr.boxStrokeErrorColor, com.syscom.eptt.android.R.attr.boxStrokeWidth, com.syscom.eptt.android.R.attr.boxStrokeWidthFocused, com.syscom.eptt.android.R.attr.counterEnabled, com.syscom.eptt.android.R.attr.counterMaxLength, com.syscom.eptt.android.R.attr.counterOverflowTextAppearance, com.syscom.eptt.android.R.attr.counterOverflowTextColor, com.syscom.eptt.android.R.attr.counterTextAppearance, com.syscom.eptt.android.R.attr.counterTextColor, com.syscom.eptt.android.R.attr.endIconCheckable, com.syscom.eptt.android.R.attr.endIconContentDescription, com.syscom.eptt.android.R.attr.endIconDrawable, com.syscom.eptt.android.R.attr.endIconMode, com.syscom.eptt.android.R.attr.endIconTint, com.syscom.eptt.android.R.attr.endIconTintMode, com.syscom.eptt.android.R.attr.errorContentDescription, com.syscom.eptt.android.R.attr.errorEnabled, com.syscom.eptt.android.R.attr.errorIconDrawable, com.syscom.eptt.android.R.attr.errorIconTint, com.syscom.eptt.android.R.attr.errorIconTintMode, com.syscom.eptt.android.R.attr.errorTextAppearance, com.syscom.eptt.android.R.attr.errorTextColor, com.syscom.eptt.android.R.attr.expandedHintEnabled, com.syscom.eptt.android.R.attr.helperText, com.syscom.eptt.android.R.attr.helperTextEnabled, com.syscom.eptt.android.R.attr.helperTextTextAppearance, com.syscom.eptt.android.R.attr.helperTextTextColor, com.syscom.eptt.android.R.attr.hintAnimationEnabled, com.syscom.eptt.android.R.attr.hintEnabled, com.syscom.eptt.android.R.attr.hintTextAppearance, com.syscom.eptt.android.R.attr.hintTextColor, com.syscom.eptt.android.R.attr.passwordToggleContentDescription, com.syscom.eptt.android.R.attr.passwordToggleDrawable, com.syscom.eptt.android.R.attr.passwordToggleEnabled, com.syscom.eptt.android.R.attr.passwordToggleTint, com.syscom.eptt.android.R.attr.passwordToggleTintMode, com.syscom.eptt.android.R.attr.placeholderText, com.syscom.eptt.android.R.attr.placeholderTextAppearance, com.syscom.eptt.android.R.attr.placeholderTextColor, com.syscom.eptt.android.R.attr.prefixText, com.syscom.eptt.android.R.attr.prefixTextAppearance, com.syscom.eptt.android.R.attr.prefixTextColor, com.syscom.eptt.android.R.attr.shapeAppearance, com.syscom.eptt.android.R.attr.shapeAppearanceOverlay, com.syscom.eptt.android.R.attr.startIconCheckable, com.syscom.eptt.android.R.attr.startIconContentDescription, com.syscom.eptt.android.R.attr.startIconDrawable, com.syscom.eptt.android.R.attr.startIconTint, com.syscom.eptt.android.R.attr.startIconTintMode, com.syscom.eptt.android.R.attr.suffixText, com.syscom.eptt.android.R.attr.suffixTextAppearance, com.syscom.eptt.android.R.attr.suffixTextColor };
        ThemeEnforcement = new int[] { android.R.attr.textAppearance, com.syscom.eptt.android.R.attr.enforceMaterialTheme, com.syscom.eptt.android.R.attr.enforceTextAppearance };
    }

    // Bit 0 of the mask selects the default replay, bit 2 the default overflow strategy.
    public static FlowSubscriber createSharedFlow(int replay, final int mask) {
        // The overflow strategy is fixed to SUSPEND here; neither argument can change it.
        final BufferOverflow onBufferOverflow = BufferOverflow.SUSPEND;
        // When bit 0 is set, the caller's replay argument is discarded. createSharedFlow(5, 1)
        // builds a flow with replay 0, while createSharedFlow(5, 0) keeps replay 5.
        if ((mask & 0x1) != 0x0) {
            replay = 0;
        }
        // Bit 2 set or clear, the strategy is SUSPEND, the only one given here.
        final BufferOverflow onBufferOverflow2 = onBufferOverflow;
        // Negative replay is rejected only when bit 0 is clear, since a set bit 0 forces replay to
        // 0 first. createSharedFlow(-1, 1) therefore succeeds, and createSharedFlow(-1, 0) throws
        // IllegalArgumentException with the value in the message.
        if (replay < 0) {
            final String message = CommonUtils.concat("replay cannot be negative, but was ", replay);
            throw new IllegalArgumentException(message.toString());
        }
        // With replay 0, the strategy passed on must be SUSPEND, which it always is here.
        if (replay <= 0 && onBufferOverflow2 != onBufferOverflow) {
            final String message = CommonUtils.concat("replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy ", onBufferOverflow2);
            throw new IllegalArgumentException(message.toString());
        }
        // Total buffer capacity is the replay count plus an extra capacity of 0. A negative sum
        // could only come from int overflow, and is then clamped to Integer.MAX_VALUE. With replay
        // 5 the capacity is 5, so the buffer holds exactly the replayed values.
        int n11 = 0 + replay;
        if (n11 < 0) {
            n11 = Integer.MAX_VALUE;
        }
        // The flow is returned through the FlowSubscriber type, built from replay, total capacity
        // and SUSPEND in that constructor order.
        return new SharedFlowImpl<>(replay, n11, onBufferOverflow2);
    }

    public static StringBuilder newStringBuilder(final String s) {
        return android.support.v4.media.b_2.h(s);
    }

    public static StringBuilder newFormattedStringBuilder(final String s, final int n, final String s2) {
        return android.support.v4.media.b_2.i(s, n, s2);
    }

    /**
     * Loads drawable resource n through ContextHelper and returns null, without touching the
     * factory, when no drawable comes back. Otherwise the drawable is drawn at its intrinsic size
     * into a new ARGB_8888 bitmap that goes to toBitmapDescriptor. A non-null result therefore
     * needs bitmapDescriptorFactory to be set.
     */
    public static final BitmapIcon bitmapDescriptorFromResource(final Context context, final int n) {
        final Object token = ContextHelper.token;
        final Drawable loadDrawable = ContextHelper.DrawableLoader.getDrawable(context, n);
        BitmapIcon bitmapDescriptor;
        if (loadDrawable == null) {
            bitmapDescriptor = null;
        }
        else {
            // Bounds are set to the bitmap's size so the whole drawable lands on it.
            // Bitmap.createBitmap throws IllegalArgumentException when the intrinsic width or
            // height is zero or negative, as it is for drawables with no intrinsic size.
            loadDrawable.setBounds(0, 0, loadDrawable.getIntrinsicWidth(), loadDrawable.getIntrinsicHeight());
            final Bitmap bitmap = Bitmap.createBitmap(loadDrawable.getIntrinsicWidth(), loadDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            loadDrawable.draw(new Canvas(bitmap));
            bitmapDescriptor = toBitmapDescriptor(bitmap);
        }
        return bitmapDescriptor;
    }

    /**
     * Draws the given drawable into a bitmap of its intrinsic size, then wraps the bitmap through
     * toBitmapDescriptor. Only when b is true and resource n loads is that resource drawn on top
     * before wrapping; when b is false, n is never read. The base drawable's bounds are changed as
     * a side effect.
     */
    public static final BitmapIcon bitmapDescriptorFromDrawable(final Context context, final Drawable drawable, final int n, final boolean b) {
        CommonUtils.checkNotNullParam(context, "context");
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Drawable loadDrawable = null;
        if (b) {
            final Object token = ContextHelper.token;
            loadDrawable = ContextHelper.DrawableLoader.getDrawable(context, n);
            if (loadDrawable != null) {
                // Centers the overlay horizontally over the base drawable.
                final int n2 = (int)(drawable.getIntrinsicWidth() / 2.0f - loadDrawable.getIntrinsicWidth() / 2.0f);
                // The overlay's top is pinned to 0. Example: with a base 40 px wide and an overlay
                // 20 px wide, n2 = 20 - 10 = 10, so the overlay spans x 10 to 30. An overlay wider
                // than the base gets a negative n2, and any part outside the bitmap is clipped.
                loadDrawable.setBounds(n2, 0, loadDrawable.getIntrinsicWidth() + n2, loadDrawable.getIntrinsicHeight());
            }
            else {
                loadDrawable = null;
            }
        }
        // Drawing order sets the layering: base first and overlay second, so the overlay covers
        // the base where they overlap.
        final Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        if (loadDrawable != null) {
            loadDrawable.draw(canvas);
        }
        return toBitmapDescriptor(bitmap);
    }

    /**
     * Appends a short identity tag "Name{hex" to sb, or "null"; the closing brace is not appended
     * here. The hex part is the identity hash, so two equal but distinct objects produce different
     * tags.
     */
    public static void appendObjectIdentity(final Object o, final StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        }
        else {
            String s;
            // getSimpleName is empty for anonymous classes. In that case the text after the last
            // '.' (char 46) of the full name is used, so "a.b.Outer$1" becomes "Outer$1". A name
            // with no dot, or with its only dot at index 0, is used whole.
            if ((s = o.getClass().getSimpleName()).length() <= 0) {
                final String name = o.getClass().getName();
                final int lastIndex = name.lastIndexOf(46);
                s = name;
                if (lastIndex > 0) {
                    s = name.substring(lastIndex + 1);
                }
            }
            sb.append(s);
            sb.append('{');
            sb.append(Integer.toHexString(System.identityHashCode(o)));
        }
    }

    /**
     * Combines the runtime permission check with the permission's app op for this process and
     * package. Returns -1 when the permission is denied or no package can be found for the uid.
     * Returns -2 when the permission is granted but the app op is not allowed. Returns 0 when both
     * pass, or when the permission has no app op.
     */
    public static int checkAppOpPermission(final Context context, final String s) {
        final int pid = android.os.Process.myPid();
        final int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        final int checkPermission = context.checkPermission(s, pid, uid);
        // The result starts as denied and becomes 0 only after the permission check and any app-op
        // check pass.
        int n = -1;
        if (checkPermission != -1) {
            // permissionToOp returns null for permissions without an app op; those skip the op
            // check and count as granted.
            final String permissionToOp = AppOpsManager.permissionToOp(s);
            if (permissionToOp != null) {
                // The package name fallback uses the first package registered for the uid; an
                // empty or missing list ends the check with -1.
                if (packageName == null) {
                    final String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return n;
                    }
                    packageName = packagesForUid[0];
                }
                final int myUid = android.os.Process.myUid();
                final String packageName2 = context.getPackageName();
                int noteProxyOpNoThrow;
                // uid was read from this same process above, so the branch is decided by whether
                // the context's package name matches the resolved name.
                if (myUid == uid && Objects.equals(packageName2, packageName)) {
                    // From API 29 the op is noted through AppOpsCompat twice. The first call uses
                    // Binder.getCallingUid() with the resolved package. Only if that returns 0 is
                    // it noted again for this uid with the context's op package name, and the
                    // second result then decides.
                    if (Build.VERSION.SDK_INT >= 29) {
                        final AppOpsManager appOpsManager = AppOpsCompat.getAppOpsManager(context);
                        noteProxyOpNoThrow = AppOpsCompat.noteOpNoThrow(appOpsManager, permissionToOp, Binder.getCallingUid(), packageName);
                        if (noteProxyOpNoThrow == 0) {
                            noteProxyOpNoThrow = AppOpsCompat.noteOpNoThrow(appOpsManager, permissionToOp, uid, AppOpsCompat.getOpPackageName(context));
                        }
                    }
                    else {
                        // Below API 29, and whenever the package differs, the op is noted as a
                        // proxy op against the resolved package.
                        noteProxyOpNoThrow = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(permissionToOp, packageName);
                    }
                }
                else {
                    noteProxyOpNoThrow = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(permissionToOp, packageName);
                }
                // Any mode other than 0 (AppOpsManager.MODE_ALLOWED) maps to -2, which lets
                // callers tell an app-op refusal from a plain permission denial.
                if (noteProxyOpNoThrow != 0) {
                    return -2;
                }
            }
            n = 0;
        }
        return n;
    }

    /**
     * Resets loc and refills it from locationInfo, returning the same object. A null locationInfo,
     * or one lacking either the latitude or the longitude valid bit, leaves loc in its reset
     * state, with no coordinates and no time.
     */
    public static final Location copyLocationInfo(final Location obj, final LocationInfo locationInfo) {
        CommonUtils.checkNotNullParam(obj, "loc");
        obj.reset();
        if (locationInfo != null && (locationInfo.valid & (LocationInfo.IS_VALID_LATITUDE | LocationInfo.IS_VALID_LONGITUDE)) == (LocationInfo.IS_VALID_LATITUDE | LocationInfo.IS_VALID_LONGITUDE)) {
            // Coordinates are stored in millionths of a degree.
            obj.setLatitude(locationInfo.latitude / 1000000.0);
            // Example: a latitude of 48123456 and a longitude of -2345678 become 48.123456 and
            // -2.345678 degrees.
            obj.setLongitude(locationInfo.longitude / 1000000.0);
            // Each optional field is copied only when its own valid bit is set; otherwise it keeps
            // the value left by reset.
            if ((locationInfo.valid & LocationInfo.IS_VALID_ACCURACY) == LocationInfo.IS_VALID_ACCURACY) {
                obj.setAccuracy(locationInfo.accuracy);
            }
            if ((locationInfo.valid & LocationInfo.IS_VALID_ALTITUDE) == LocationInfo.IS_VALID_ALTITUDE) {
                obj.setAltitude(locationInfo.altitude);
            }
            if ((locationInfo.valid & LocationInfo.IS_VALID_HEADING) == LocationInfo.IS_VALID_HEADING) {
                obj.setBearing(locationInfo.heading);
            }
            if ((locationInfo.valid & LocationInfo.IS_VALID_SPEED) == LocationInfo.IS_VALID_SPEED) {
                // The stored speed is divided by 4 before it is set, so a stored 40 yields 10.0.
                obj.setSpeed(locationInfo.speed / 4.0f);
            }
            // timestamp is multiplied by 1000 because setTime takes milliseconds; a timestamp of
            // 1000 becomes 1000000 ms.
            obj.setTime(locationInfo.timestamp * 1000L);
            // Elapsed realtime is taken at the moment of conversion rather than derived from
            // timestamp, so for an old fix the two clocks can disagree.
            obj.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        }
        return obj;
    }

    /**
     * Wraps the bitmap through the shared bitmapDescriptorFactory. A null bitmap or an unset
     * factory fails the Checks calls with the given messages. A RemoteException from the factory
     * is rethrown unchecked as RuntimeRemoteException, so callers need no checked-exception
     * handling.
     */
    public static BitmapIcon toBitmapDescriptor(final Bitmap bitmap) {
        Checks.checkNotNull(bitmap, "image must not be null");
        try {
            final BitmapDescriptorFactoryDelegate bitmapDescriptorFactory = AppUtils.bitmapDescriptorFactory;
            Checks.checkNotNull(bitmapDescriptorFactory, "IBitmapDescriptorFactory is not initialized");
            return new BitmapIcon(bitmapDescriptorFactory.fromBitmap(bitmap));
        }
        catch (RemoteException ex) {
            throw new RuntimeRemoteException(ex);
        }
    }

    /**
     * Scans only the toolbar's direct children, in child order, and returns the first TextView
     * whose text matches charSequence by content. Nested views are not searched, and null is
     * returned when nothing matches.
     */
    public static TextView findToolbarTextView(final Toolbar toolbar, final CharSequence charSequence) {
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            final View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                final TextView textView = (TextView)child;
                if (TextUtils.equals(textView.getText(), charSequence)) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Builds a debug label for a continuation. EntryContinuation instances use their own toString.
     * For any other continuation, "toString@identityHex" is attempted. If building it throws, the
     * throwable is wrapped by ResultUtils.toFailure, and the label falls back to the class name
     * plus identity hash, which needs no call into the object.
     */
    public static final String safeToString(final ContinuationCallback continuationCallback) {
        String s;
        if (continuationCallback instanceof EntryContinuation) {
            s = continuationCallback.toString();
        }
        else {
            Object result;
            try {
                // The concatenation calls the object's toString, which can throw; the catch keeps
                // such a throw from leaving this helper.
                result = continuationCallback + "@" + identityHashHex(continuationCallback);
            }
            catch (Throwable t) {
                result = ResultUtils.toFailure(t);
            }
            // A non-null value from Result.a on the stored result selects the fallback label;
            // otherwise the stored result is the built string and is cast back.
            if (Result.a(result) != null) {
                s = continuationCallback.getClass().getName() + "@" + identityHashHex(continuationCallback);
            }
            else {
                s = (String) result;
            }
        }
        return s;
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the value is scaled by the display density: 16 dp
     * on a density 2.0 screen gives 32.0 px. The result stays a float, and any rounding is left to
     * the caller.
     */
    public static float dpToPx(final Context context, final float n) {
        return TypedValue.applyDimension(1, n, context.getResources().getDisplayMetrics());
    }

    /**
     * There is nothing to release, because the encoder holds no state.
     */
    @Override
    public void release() {
    }

    /**
     * Treats data as a ByteBuffer, so any other type throws ClassCastException, and writes it to
     * file through BufferFiles. Returns true on success and false on IOException; encodeOptions is
     * not read. Exceptions other than IOException propagate to the caller.
     */
    @Override
    public boolean encode(final Object data, final File file, final EncodeOptions encodeOptions) {
        final ByteBuffer byteBuffer = (ByteBuffer) data;
        try {
            BufferFiles.write(byteBuffer, file);
            return true;
        }
        catch (IOException ex) {
            // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is enabled
            // for this tag.
            if (Log.isLoggable("ByteBufferEncoder", 3)) {
                Log.d("ByteBufferEncoder", "Failed to write data", ex);
            }
            return false;
        }
    }

    /**
     * Appends i and " listeners" to sb, changing the caller's builder, then logs the whole builder
     * under tag s. A builder holding "Channel has " with i 3 logs "Channel has 3 listeners".
     */
    public static void logListenerCount(final StringBuilder sb, final int i, final String s) {
        sb.append(i);
        sb.append(" listeners");
        Debugger.v(s, sb.toString());
    }

    /**
     * Searches the first n entries of array, which must be sorted ascending. Returns the index of
     * a match, or the bitwise complement of the insertion point, so a negative result always means
     * not found. Example: [2, 5, 9], n 3, key 6. Mid 1 holds 5, so lo becomes 2; mid 2 holds 9, so
     * hi becomes 1; the loop ends and ~2 = -3 is returned. With duplicates any matching index may
     * come back, and n 0 returns -1.
     */
    public static int binarySearchInts(final int[] array, final int n, final int i) {
        int n2 = 0;
        int n3 = n - 1;
        while (true) {
            final int n4 = n2;
            if (n2 <= n3) {
                // The unsigned shift halves lo + hi correctly even when the sum overflows int.
                final int n5 = n2 + n3 >>> 1;
                final int n6 = array[n5];
                if (n6 < i) {
                    n2 = n5 + 1;
                }
                else {
                    // Reaching this point means the middle value is not below the key; an equal
                    // value is a hit, and a larger one moves the upper bound below mid.
                    if (n6 <= i) {
                        return n5;
                    }
                    n3 = n5 - 1;
                }
            }
            else {
                // ~lo equals -(lo + 1), so insertion point 0 gives -1 and never collides with a
                // real index.
                return ~n4;
            }
        }
    }

    /**
     * Performs the same search as binarySearchInts over the first n entries of a sorted long
     * array, with the same results: the match index or ~insertionPoint. Example: [10, 20, 30], n
     * 3, key 30. Mid 1 holds 20, so lo becomes 2; mid 2 holds 30, and 2 is returned.
     */
    public static int binarySearchLongs(final long[] array, final int n, final long n2) {
        int n3 = 0;
        int n4 = n - 1;
        while (true) {
            final int n5 = n3;
            if (n3 <= n4) {
                final int n6 = n3 + n4 >>> 1;
                final long n7 = array[n6];
                if (n7 < n2) {
                    n3 = n6 + 1;
                }
                else {
                    if (n7 <= n2) {
                        return n6;
                    }
                    n4 = n6 - 1;
                }
            }
            else {
                return ~n5;
            }
        }
    }

    /**
     * Null-tolerant equality. Two nulls, or the same reference, are equal, and a null first
     * argument is unequal to any non-null second. Otherwise obj.equals decides, so the result
     * follows the first argument's equals.
     */
    public static boolean safeEquals(final Object obj, final Object b) {
        return obj == b || (obj != null && obj.equals(b));
    }

    /**
     * Returns an empty string for anonymous classes; a null o throws NullPointerException.
     */
    public static final String getSimpleClassName(final Object o) {
        return o.getClass().getSimpleName();
    }

    /**
     * Uses the identity hash, not an overridden hashCode, so the hex matches what
     * appendObjectIdentity and safeToString print for the same object.
     */
    public static final String identityHashHex(final Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }

    // Rounds the byte size up to the next power of two minus 12 bytes.
    public static int computeIntCacheSize(final int n) {
        // Converts the int count to bytes at 4 each and returns how many ints fit the chosen byte
        // size. Example: n 10 gives 40 bytes; thresholds 4, 20 and 52 are tried in turn, and 52 is
        // the first at least 40, so 13 is returned. If no threshold fits, the byte size is kept
        // and n comes back unchanged.
        int n2 = n * 4;
        // The loop starts at 2^4, so the smallest threshold is 16 - 12 = 4 bytes, and a count of 0
        // therefore rounds up to 1.
        for (int i = 4; i < 32; ++i) {
            final int n3 = (1 << i) - 12;
            if (n2 <= n3) {
                n2 = n3;
                break;
            }
        }
        return n2 / 4;
    }

    // Rounds the byte size up to the next power of two minus 12 bytes.
    public static int computeLongCacheSize(final int n) {
        // Applies the same rounding to long counts at 8 bytes each. n 3 gives 24 bytes; the first
        // threshold at least 24 is 52, and 52 / 8 = 6 by integer division. A count of 0 rounds to
        // 4 bytes, which gives 0 longs.
        int n2 = n * 8;
        for (int i = 4; i < 32; ++i) {
            final int n3 = (1 << i) - 12;
            if (n2 <= n3) {
                n2 = n3;
                break;
            }
        }
        return n2 / 8;
    }

    /**
     * Encodes a nullable Boolean in one byte: true as 1, false as 0 and null as -1; byteToBoolean
     * reverses it.
     */
    public static byte booleanToByte(final Boolean b) {
        byte b2;
        if (b != null) {
            if (b) {
                b2 = 1;
            }
            else {
                b2 = 0;
            }
        }
        else {
            b2 = -1;
        }
        return b2;
    }

    /**
     * Inverse of booleanToByte: 0 gives FALSE and 1 gives TRUE. Every other byte, including -1,
     * gives null, so an unknown byte reads as absent rather than throwing.
     */
    public static Boolean byteToBoolean(final byte b) {
        Boolean b2;
        if (b != 0) {
            if (b != 1) {
                b2 = null;
            }
            else {
                b2 = Boolean.TRUE;
            }
        }
        else {
            b2 = Boolean.FALSE;
        }
        return b2;
    }
}
