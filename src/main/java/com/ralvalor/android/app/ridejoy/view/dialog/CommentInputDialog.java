/*
 * Shows a bottom-anchored text box that slides up on show and slides down before it closes.
 * Publishing posts either a new comment on targetId or a reply to replyTo's comment, and the
 * matching result reaches the callback. The isSubmitting flag spans the request: cancel, a second
 * submit and the slide-out all return early while it is set. Success clears the flag before it
 * starts the slide-out. Cancelling with text entered takes two presses within 2 seconds, with
 * lastToastTime as the shared timer.
 */
package com.ralvalor.android.app.ridejoy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.article.Comment;
import com.ralvalor.android.app.ridejoy.article.Reply;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CommentInputDialog {
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
  private final Context context;
  /**
   * Used only when replyTo is null, as the target of a new comment.
   */
  private final int targetId;
  /**
   * Null means a new comment. Otherwise the text is posted as a reply to this comment's id, and
   * its content is shown above the input.
   */
  private final Comment replyTo;
  /**
   * Gets (comment, null) after a new comment and (null, reply) after a reply.
   */
  private final Function2<Comment, Reply, Unit> callback;
  private final Dialog dialog;
  private View dialogView;
  private EditText inputField;
  private ConstraintLayout originContainer;
  private TextView originContent;
  private Button publishButton;

  /**
   * Set once the slide-out starts and never cleared, so the key listener ignores every later Back
   * key press.
   */
  private boolean isDismissing;
  private boolean isSubmitting;
  /**
   * Starts at 0, so the first press with text always warns.
   */
  private long lastToastTime;

  /**
   * reason 1 is the cancel button and 2 is the Back key; it only picks the toast text. Example:
   * with text, a press at t=10000 warns and stores 10000. A press at 11500 (1500 ms later) closes.
   * A press at 12500 would warn again.
   */
  private void handleCancel(int reason) {
    if (isSubmitting) {
      return;
    }
    EditText input = this.inputField;
    if (input == null) {
      Intrinsics.throwNpe();
    }

    // Any character counts, spaces included, so a blank-looking field still needs the second
    // press.
    boolean hasText = input.getText().toString().length() > 0;
    // with text entered, the first press only warns; a second press within 2 seconds closes
    if (hasText && System.currentTimeMillis() - this.lastToastTime > 2000L) {

      String message;
      if (reason == 1) {
        message = "再点击一次取消退出评论";
      } else {
        message = "再按一次返回键退出评论";
      }
      lastToastTime = System.currentTimeMillis();
      CommonUtil.showToast(this.context, message);
    } else {
      dismissWithAnimation();
    }
  }

  /**
   * Sets the flag that gates submit, cancel and the slide-out, and swaps the button text between
   * two string resources.
   */
  private void applySubmitting(boolean submitting) {
    isSubmitting = submitting;
    if (submitting) {
      Button button = publishButton;
      if (button == null) {
        Intrinsics.throwNpe();
      }
      button.setText(this.context.getResources().getString(R.string.title_doing_public));
    } else {
      Button button = publishButton;
      if (button == null) {
        Intrinsics.throwNpe();
      }
      button.setText(this.context.getResources().getString(R.string.title_public));
    }
  }

  private void submitText() {
    if (isSubmitting) {
      return;
    }
    EditText input = inputField;
    if (input == null) {
      Intrinsics.throwNpe();
    }

    String content = input.getText().toString();
    // Raw length with spaces counted: "abcd" (4) only shows a toast and sends nothing, while
    // "abcde" is sent.
    if (content.length() >= 5) {
      applySubmitting(true);

      class OnCommentPublished extends Lambda<Unit> implements Function1<Comment, Unit> {
        /**
         * applySubmitting(false) must come before dismissWithAnimation, which returns early while
         * submitting.
         */
        public final void onPublished(Comment it) {
          Intrinsics.checkParameterIsNotNull(it, "it");
          applySubmitting(false);
          CommonUtil.showToast(context, "评论成功");
          callback.invoke(it, null);
          dismissWithAnimation();
        }

        OnCommentPublished() {
          super(1);
        }

        public Unit invoke(Comment it) {
          this.onPublished(it);
          return Unit.INSTANCE;
        }
      }

      class OnCommentFailed extends Lambda<Unit> implements Function1<IOException, Unit> {
        /**
         * The dialog and the typed text stay so the user can retry. A null message shows no toast.
         */
        public final void onFailed(IOException it) {
          Intrinsics.checkParameterIsNotNull(it, "it");
          applySubmitting(false);
          String message = it.getMessage();
          if (message != null) {
            CommonUtil.showToast(context, message);
          }
        }

        OnCommentFailed() {
          super(1);
        }

        public Unit invoke(IOException it) {
          this.onFailed(it);
          return Unit.INSTANCE;
        }
      }

      // The branch decides the endpoint and which callback argument is filled.
      if (replyTo == null) {
        RideJoyApi.INSTANCE.setComment(targetId, content, new OnCommentPublished(), new OnCommentFailed());


      } else {

        class OnReplyPublished extends Lambda<Unit> implements Function1<Reply, Unit> {
          public final void onPublished(Reply it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            applySubmitting(false);
            CommonUtil.showToast(context, "回复成功");
            callback.invoke(null, it);
            dismissWithAnimation();
          }

          OnReplyPublished() {
            super(1);
          }

          public Unit invoke(Reply it) {
            this.onPublished(it);
            return Unit.INSTANCE;
          }
        }

        class OnReplyFailed extends Lambda<Unit> implements Function1<IOException, Unit> {
          public final void onFailed(IOException it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            applySubmitting(false);
            String message = it.getMessage();
            if (message != null) {
              CommonUtil.showToast(context, message);
            }
          }

          OnReplyFailed() {
            super(1);
          }

          public Unit invoke(IOException it) {
            this.onFailed(it);
            return Unit.INSTANCE;
          }
        }

        // Replies go to the replied comment's id, not to targetId.
        RideJoyApi.INSTANCE.setReply(replyTo.getCommentId(), content, new OnReplyPublished(), new OnReplyFailed());

      }
    } else {
      CommonUtil.showToast(context, "评论请不要少于5个字");
    }
  }

  /**
   * Does nothing while submitting. The real dismiss waits for the slide to end.
   */
  private  void dismissWithAnimation() {
    if (isSubmitting) {
      return;
    }

    isDismissing = true;
    // Moves the view from its place down by 1.0 of its own height, i.e. off the bottom edge, over
    // 300 ms.
    TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
    outAnim.setDuration(300L);
   outAnim.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationStart(Animation animation) {
      }

      // Dismissing only here keeps the window up until the slide is finished.
      public void onAnimationEnd(Animation animation) {
        dialog.dismiss();
      }
    });
    View view = dialogView;
    if (view == null) {
      Intrinsics.throwNpe();
    }

    view.startAnimation(outAnim);
  }

  /**
   * The dialog is shown first so the view is attached before its slide-in starts.
   */
  public final void show() {
    dialog.show();
    // Starts one own height below its resting place and slides up to 0 over 300 ms.
    TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
    inAnim.setDuration(300L);
    View view = dialogView;
    if (view == null) {
      Intrinsics.throwNpe();
    }

    view.startAnimation(inAnim);
  }

  /**
   * replyTo may be null. context and publicBlock are checked for null.
   */
  public CommentInputDialog(Context context, int targetId, Comment replyTo, Function2<? super Comment, ? super Reply, Unit> publicBlock) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(publicBlock, "publicBlock");

    this.context = context;
    this.targetId = targetId;
    this.replyTo = replyTo;
    // The cast only narrows the wildcard generics, which is safe because the callback is only ever
    // passed Comment and Reply values or null.
    this.callback = ((Function2<Comment, Reply, Unit>) publicBlock);

    dialog = new Dialog(this.context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_article_comment_input);
    // Outside taps are off, so only the cancel button, the Back key or a publish closes the
    // dialog.
    dialog.setCanceledOnTouchOutside(false);
    Window window = dialog.getWindow();
    window.setBackgroundDrawableResource(android.R.color.transparent);
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    Intrinsics.checkExpressionValueIsNotNull(window, "window");
    WindowManager.LayoutParams params = window.getAttributes();
    // Pins the full-width window to the bottom edge, which is the side the slide animations use.
    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    window.setAttributes(params);
    dialogView = dialog.findViewById(R.id.dialog_view);
    inputField = (EditText)dialog.findViewById(R.id.input_view);
    originContainer = (ConstraintLayout)dialog.findViewById(R.id.origin_content_container);
    originContent = (TextView)dialog.findViewById(R.id.origin_content);
    // GONE when not replying, so the quoted-comment area takes no space.
    if (this.replyTo != null) {
      ConstraintLayout container = originContainer;
      if (container == null) {
        Intrinsics.throwNpe();
      }

      container.setVisibility(View.VISIBLE);
      TextView contentView = originContent;
      if (contentView == null) {
        Intrinsics.throwNpe();
      }

      contentView.setText(this.replyTo.getContent());
    } else {
      ConstraintLayout container = originContainer;
      if (container == null) {
        Intrinsics.throwNpe();
      }

      container.setVisibility(View.GONE);
    }

    ((Button)dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
        handleCancel(1);
      }
    });
    publishButton = (Button)dialog.findViewById(R.id.public_btn);

    Button button = publishButton;
    if (button == null) {
      Intrinsics.throwNpe();
    }

    button.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
        submitText();
      }
    });

    // The Back key is always consumed, even while it is ignored during submit or dismissal; only its
    // release acts, so one press counts once. Other keys return false and pass on.
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
      boolean handled = false;
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        handled = true;
        if (!isSubmitting && !isDismissing && event.getAction() == KeyEvent.ACTION_UP) {
          handleCancel(2);
        }
      }
      return handled;
    }
  });
  }

  public static final CommentInputDialog.Companion Companion = new  Companion(null);
}
