/*
 * Shows a modal that loads membership products through VipApi and prices up to three of them, with
 * a button that opens RjPayVipActivity. The constructor hides the content area and starts the
 * product request at once, before show is called. show puts the dialog on screen and starts the
 * loading indicator. On success the content appears, the indicator stops and each label gets a
 * formatted price. On failure the indicator stops, a toast shows the error and the content stays
 * hidden.
 */
package com.ralvalor.android.app.ridejoy.view.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.activity.pay.RjPayVipActivity;
import com.ralvalor.android.app.ridejoy.order.Product;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.net.user.VipApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.List;

public final class VipPayHintDialog {
    private final Context context;
    private final Dialog dialog;
    /**
     * The view fields stay nullable; each use first checks them and throws a NullPointerException
     * if a view id was not found in the layout.
     */
    private AVLoadingIndicatorView loadingView;
    private ConstraintLayout contentContainer;
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;

    // Price per month, quarter or year depending on the product's length in days, otherwise per day
    private final String formatPrice(Product product) {
        StringBuilder builder;
        String unit;
        // Examples: 30 days falls in 28..31 and gets the month suffix; 90 falls in 84..93 and gets
        // the quarter suffix; 365 is at least 360 and gets the year suffix; 60 or 200 days match
        // no range and fall through to the per-day suffix.
        if (28 <= product.getDays() && 31 >= product.getDays()) {
            builder = (new StringBuilder()).append(CommonUtil.doubleToString(product.getDiscountPrice()));
            unit = "元\n/ 月";
            return builder.append(unit).toString();
        } else {
            if (84 <= product.getDays() && 93 >= product.getDays()) {
                builder = (new StringBuilder()).append(CommonUtil.doubleToString(product.getDiscountPrice()));
                unit = "元\n/ 季";
                return builder.append(unit).toString();
            } else {
                if (product.getDays() >= 360) {
                    builder = (new StringBuilder()).append(CommonUtil.doubleToString(product.getDiscountPrice()));
                    unit = "元\n/ 年";
                } else {
                    builder = (new StringBuilder()).append(CommonUtil.doubleToString(product.getDiscountPrice()));
                    unit = "元\n/ 天";
                }

                return builder.append(unit).toString();
            }
        }
    }

    /**
     * Opens the purchase screen from the dialog's context, then closes the dialog.
     */
    private final void startPurchase() {
        Intent intent = new Intent(this.context, RjPayVipActivity.class);
        this.context.startActivity(intent);
        this.dialog.dismiss();
    }

    /**
     * Called from the constructor, so the request may finish before or after show.
     */
    private final void loadPrices() {
        final Function1 successCallback = new Function1() {
            public Object invoke(Object arg) {
                this.onPricesLoaded((List) arg);
                return Unit.INSTANCE;
            }

            public final void onPricesLoaded(List it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                if (VipPayHintDialog.getContentContainer(VipPayHintDialog.this) == null) {
                    Intrinsics.throwNpe();
                }

                // Visibility 0 is View.VISIBLE, which reveals the content the constructor hid.
                VipPayHintDialog.getContentContainer(VipPayHintDialog.this).setVisibility(0);
                if (VipPayHintDialog.getLoadingView(VipPayHintDialog.this) == null) {
                    Intrinsics.throwNpe();
                }

                VipPayHintDialog.getLoadingView(VipPayHintDialog.this).hide();
                TextView label;
                CharSequence text;
                // Labels are filled from the first three products in list order, and a label with
                // no product is cleared; for example, a two-item list fills the first and second
                // labels and clears the third. Products after the third are ignored.
                if (!it.isEmpty()) {
                    label = VipPayHintDialog.getFirstLabel(VipPayHintDialog.this);
                    if (label == null) {
                        Intrinsics.throwNpe();
                    }

                    text = (CharSequence) VipPayHintDialog.this.formatPrice((Product) it.get(0));
                } else {
                    label = VipPayHintDialog.getFirstLabel(VipPayHintDialog.this);
                    if (label == null) {
                        Intrinsics.throwNpe();
                    }

                    text = (CharSequence) null;
                }

                label.setText(text);
                if (it.size() > 1) {
                    label = VipPayHintDialog.getSecondLabel(VipPayHintDialog.this);
                    if (label == null) {
                        Intrinsics.throwNpe();
                    }

                    text = (CharSequence) VipPayHintDialog.this.formatPrice((Product) it.get(1));
                } else {
                    label = VipPayHintDialog.getSecondLabel(VipPayHintDialog.this);
                    if (label == null) {
                        Intrinsics.throwNpe();
                    }

                    text = (CharSequence) null;
                }

                label.setText(text);
                if (it.size() > 2) {
                    label = VipPayHintDialog.getThirdLabel(VipPayHintDialog.this);
                    if (label == null) {
                        Intrinsics.throwNpe();
                    }

                    label.setText((CharSequence) VipPayHintDialog.this.formatPrice((Product) it.get(2)));
                } else {
                    label = VipPayHintDialog.getThirdLabel(VipPayHintDialog.this);
                    if (label == null) {
                        Intrinsics.throwNpe();
                    }

                    label.setText((CharSequence) null);
                }

            }
        };
        Function1 failureCallback = (Function1) (new Function1() {
            public Object invoke(Object arg) {
                this.onLoadFailed((IOException) arg);
                return Unit.INSTANCE;
            }

            // On failure the content area stays invisible and only the indicator is stopped.
            public final void onLoadFailed(IOException it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                if (VipPayHintDialog.getLoadingView(VipPayHintDialog.this) == null) {
                    Intrinsics.throwNpe();
                }

                VipPayHintDialog.getLoadingView(VipPayHintDialog.this).hide();
                String message = it.getMessage();
                if (message != null) {
                    // An exception without a message shows no toast.
                    CommonUtil.showToast(VipPayHintDialog.this.context, message);
                }

            }
        });
        VipApi.INSTANCE.fetchVipProList(successCallback, failureCallback);
    }

    /**
     * The indicator is started after the dialog is shown.
     */
    public final void show() {
        this.dialog.show();
        AVLoadingIndicatorView indicator = this.loadingView;
        if (indicator == null) {
            Intrinsics.throwNpe();
        }

        indicator.show();
    }

    public VipPayHintDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.dialog = new Dialog(this.context);
        // 1 is Window.FEATURE_NO_TITLE, and -1 and -2 are MATCH_PARENT and WRAP_CONTENT, as in the
        // other dialogs.
        this.dialog.requestWindowFeature(1);
        this.dialog.setContentView(R.layout.dialog_vip_pay_hint);
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dialog.getWindow().setLayout(-1, -2);
        View paybtn = this.dialog.findViewById(R.id.vip_purchase_btn);

        paybtn.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View v) {
                startPurchase();
            }
        }));
        this.loadingView = (AVLoadingIndicatorView)this.dialog.findViewById(R.id.dialog_loading_view);
        this.contentContainer = (ConstraintLayout)this.dialog.findViewById(R.id.content_container);
        this.firstLabel = (TextView)this.dialog.findViewById(R.id.pay_first_label);
        this.secondLabel = (TextView)this.dialog.findViewById(R.id.pay_second_label);
        this.thirdLabel = (TextView)this.dialog.findViewById(R.id.pay_third_label);

        if (this.contentContainer == null) {
            Intrinsics.throwNpe();
        }

        // Visibility 4 is View.INVISIBLE, so the content keeps its space while the indicator runs.
        this.contentContainer.setVisibility(4);
        this.loadPrices();
    }
    /**
     * Static forwarders let the anonymous callbacks reach the private views and methods.
     */
    public static final String formatPrice(VipPayHintDialog $this, Product product) {
        return $this.formatPrice(product);
    }

    public static final ConstraintLayout getContentContainer(VipPayHintDialog $this) {
        return $this.contentContainer;
    }

    public static final Context getContext(VipPayHintDialog $this) {
        return $this.context;
    }

    public static final TextView getFirstLabel(VipPayHintDialog $this) {
        return $this.firstLabel;
    }

    public static final AVLoadingIndicatorView getLoadingView(VipPayHintDialog $this) {
        return $this.loadingView;
    }

    public static final TextView getSecondLabel(VipPayHintDialog $this) {
        return $this.secondLabel;
    }

    public static final TextView getThirdLabel(VipPayHintDialog $this) {
        return $this.thirdLabel;
    }

    public static final void startPurchase(VipPayHintDialog $this) {
        $this.startPurchase();
    }
}
