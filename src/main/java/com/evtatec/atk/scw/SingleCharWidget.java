/*
 * Hosts a WritingView that draws and captures handwriting, and connects it to a recognition
 * controller that is created from a certificate. Touch or programmatic pen points reach the
 * capture view, come back through the InkCaptureView.OnPenListener methods here, and are forwarded
 * to the controller. The controller then reports text, gestures, pen events and configuration
 * results through the TextController listener methods, which pass them on to whichever client
 * listeners were set through the SingleCharWidgetApi setters. The shared state is mController: it
 * is null until registerCertificate creates it and null again after dispose. While it is null,
 * most API calls throw IllegalStateException and controller callbacks are dropped.
 */
package com.evtatec.atk.scw;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.ui.IStroker;
import com.evtatec.atk.scw.controller.SingleCharController;
import com.evtatec.atk.text.CandidateInfo;
import com.evtatec.atk.text.common.controller.TextController;
import com.evtatec.atk.text.common.view.InkCaptureView;
import com.evtatec.atk.text.common.view.WritingView;

import java.util.List;

public class SingleCharWidget extends FrameLayout implements SingleCharWidgetApi, InkCaptureView.OnPenListener, TextController.OnTextChangedListener, TextController.OnSingleTapGestureListener, TextController.OnLongPressGestureListener, TextController.OnBackspaceGestureListener, TextController.OnReturnGestureListener, TextController.OnConfiguredListener, TextController.OnPenDownListener, TextController.OnPenUpListener, TextController.OnPenMoveListener, TextController.OnPenAbortListener
{
  /**
   * Log tag, used only for the certificate failure message in registerCertificate.
   */
  private static final String TAG = "SingleCharWidget";

  // The WritingView instance used for rendering strokes and handling inputs
  private WritingView mView;

  // The SingleCharController instance used for handling the SingleCharWidget logic.
  private SingleCharController mController;

  /**
   * Client callbacks, each null until its setter is called. A null listener means the matching
   * controller event is dropped; for single tap and long press it also means the event counts as
   * unhandled.
   */
  private SingleCharWidgetApi.OnBackspaceGestureListener mOnBackspaceGestureListener;
  private SingleCharWidgetApi.OnConfiguredListener mOnConfiguredListener;
  private SingleCharWidgetApi.OnLongPressGestureListener mOnLongPressGestureListener;
  private SingleCharWidgetApi.OnPenAbortListener mOnPenAbortListener;
  private SingleCharWidgetApi.OnPenDownListener mOnPenDownListener;
  private SingleCharWidgetApi.OnPenMoveListener mOnPenMoveListener;
  private SingleCharWidgetApi.OnPenUpListener mOnPenUpListener;
  private SingleCharWidgetApi.OnReturnGestureListener mOnReturnGestureListener;
  private SingleCharWidgetApi.OnSingleTapGestureListener mOnSingleTapGestureListener;
  private SingleCharWidgetApi.OnTextChangedListener mOnTextChangedListener;

  /**
   * Each constructor builds the writing view at once but no controller, so a widget is usable for
   * drawing settings right away and for recognition only after registerCertificate.
   */
  public SingleCharWidget(Context context)
  {
    super(context);
    initWritingView(context);
  }

  /**
   * Constructor used for layout inflation; attrs only reach FrameLayout and are not read here.
   */
  public SingleCharWidget(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initWritingView(context);
  }

  /**
   * Same as the two-argument form, with the style also handed to FrameLayout.
   */
  public SingleCharWidget(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initWritingView(context);
  }

  /**
   * Creates the child view and makes this widget the pen listener of its capture view, so captured
   * points flow into the onPenDown/onPenMove/onPenUp/onPenAbort overloads below. Those overloads
   * check mController, so input that arrives before registration is simply not forwarded.
   */
  private void initWritingView(Context context)
  {
    mView = new WritingView(context);
    mView.initForSingleCharWidget(context);
    mView.getInkCaptureView().setOnPenListener(this);
    addView(mView);

    // No offscreen layer for this view.
    setLayerType(LAYER_TYPE_NONE, null);
  }

  /**
   * Wires a freshly created controller to both the view and this widget; registerCertificate calls
   * it only when the engine reports itself registered.
   */
  private void initController()
  {
    // Both user limits are set to zero before any listener is attached.
    mController.setUserObjectCountLimit(0);
    mController.setUserHandwritingContextCountLimit(0);

    // The writing view is told about strokes added, removed and faded out, so what is drawn
    // follows the controller's stroke state.
    mController.setOnStrokeAddedListener(mView);
    mController.setOnStrokeRemovedListener(mView);
    mController.setOnStrokeFadeOutListener(mView);
    // This widget receives every controller event and re-dispatches it to the client listeners in
    // the TextController section below.
    mController.setOnTextChangedListener(this);
    mController.setOnSingleTapGestureListener(this);
    mController.setOnLongPressGestureListener(this);
    mController.setOnBackspaceGestureListener(this);
    mController.setOnReturnGestureListener(this);
    mController.setOnConfiguredListener(this);
    mController.setOnPenDownListener(this);
    mController.setOnPenUpListener(this);
    mController.setOnPenMoveListener(this);
    mController.setOnPenAbortListener(this);

    // The physical density goes to the controller as-is; a screen reporting 320 dpi in both axes
    // passes (320, 320). The pixel size of the area is sent separately in onSizeChanged.
    final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    mController.setResolution(metrics.xdpi, metrics.ydpi);
  }

  // --- SingleCharWidgetApi implementation ---

  // {@inheritDoc}
  public boolean registerCertificate(byte[] certificate)
  {
    // Once a controller exists the call returns true at once and the new certificate is not looked
    // at.
    if (null != mController)
      return true;

    // An IllegalStateException from the controller constructor is logged and reported as false;
    // mController stays null, so later API calls keep throwing.
    try
    {
      mController = new SingleCharController(certificate, getContext());
    }
    catch (IllegalStateException e)
    {
      Log.e(TAG, "An exception occurred while registering the certificate");
      return false;
    }

    // When isRegistered reports false, initController is skipped and false is returned, but
    // mController stays set, so a repeat call returns true at the first check.
    final boolean engineRegistered = SingleCharController.isRegistered();
    if (engineRegistered)
      initController();
    return engineRegistered;
  }

  // {@inheritDoc}
  public void setStrokeLayerType(int layerType)
  {
    // The stroke layer and ink colour, width and effect methods touch only the view, so they work
    // before registration and after dispose, unlike the controller-backed settings further down.
    mView.getInkView().setStrokeLayerType(layerType);
  }

  // {@inheritDoc}
  public int getStrokeLayerType()
  {
    return mView.getInkView().getStrokeLayerType();
  }

  // {@inheritDoc}
  public void setInkColor(int inkColor)
  {
    mView.setInkColor(inkColor);
  }

  // {@inheritDoc}
  public int getInkColor()
  {
    return mView.getInkColor();
  }

  // {@inheritDoc}
  public void setInkWidth(float inkWidth)
  {
    mView.setInkWidth(inkWidth);
  }

  // {@inheritDoc}
  public float getInkWidth()
  {
    return mView.getInkWidth();
  }

  // {@inheritDoc}
  public void setInkEffect(IStroker.Stroking inkEffect)
  {
    mView.setInkEffect(inkEffect);
  }

  // {@inheritDoc}
  public IStroker.Stroking getInkEffect()
  {
    return mView.getInkEffect();
  }

  // {@inheritDoc}
  public void setInkFadeOutEffect(int inkFadeOutEffect)
  {
    // Fade-out settings live in the controller, which applies them to the view through the stroke
    // fade-out listener set in initController.
    if (mController == null)
      throw new IllegalStateException();

    mController.setFadeOutEffect(inkFadeOutEffect);
  }

  // {@inheritDoc}
  public int getInkFadeOutEffect()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getFadeOutEffect();
  }

  // {@inheritDoc}
  public void setInkFadeOutDelay(int inkFadeOutDelay)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setFadeOutDelay(inkFadeOutDelay);
  }

  // {@inheritDoc}
  public int getInkFadeOutDelay()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getFadeOutDelay();
  }

  // {@inheritDoc}
  public void setInkFadeOutDuration(int inkFadeOutDuration)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setFadeOutDuration(inkFadeOutDuration);
  }

  // {@inheritDoc}
  public int getInkFadeOutDuration()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getFadeOutDuration();
  }

  // {@inheritDoc}
  public void setInkFadeOutTo(float inkFadeOutTo)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setFadeOutTo(inkFadeOutTo);
  }

  // {@inheritDoc}
  public float getInkFadeOutTo()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getFadeOutTo();
  }

  // {@inheritDoc}
  public void setInkFadeOutStep(float inkFadeOutStep)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setFadeOutStep(inkFadeOutStep);
  }

  // {@inheritDoc}
  public float getInkFadeOutStep()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getFadeOutStep();
  }

  // {@inheritDoc}
  public void setAutoCommitEnabled(boolean enableAutoCommit)
  {
    // From here on, each setting is passed to the controller unchanged; no range or null check is
    // made at this level.
    if (mController == null)
      throw new IllegalStateException();

    mController.setAutoCommitEnabled(enableAutoCommit);
  }

  // {@inheritDoc}
  public boolean isAutoCommitEnabled()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.isAutoCommitEnabled();
  }

  // {@inheritDoc}
  public void setAutoCommitDelay(int autoCommitDelay)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setAutoCommitDelay(autoCommitDelay);
  }

  // {@inheritDoc}
  public int getAutoCommitDelay()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getAutoCommitDelay();
  }

  // {@inheritDoc}
  public void setAutoFreezeDelay(int autoFreezeDelay)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setAutoFreezeDelay(autoFreezeDelay);
  }

  // {@inheritDoc}
  public int getAutoFreezeDelay()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getAutoFreezeDelay();
  }

  // {@inheritDoc}
  public void setLongPressDelay(int longPressDelay)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setLongPressDelay(longPressDelay);
  }

  // {@inheritDoc}
  public int getLongPressDelay()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getLongPressDelay();
  }

  // {@inheritDoc}
  public void setWordCandidateListSize(int wordCandidateListSize)
  {
    // Candidate list sizes are forwarded without validation; any limits are enforced by the
    // controller.
    if (mController == null)
      throw new IllegalStateException();

    mController.setWordCandidateListSize(wordCandidateListSize);
  }

  // {@inheritDoc}
  public int getWordCandidateListSize()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getWordCandidateListSize();
  }

  // {@inheritDoc}
  public void setWordCompletionCandidateListSize(int wordCompletionCandidateListSize)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setWordCompletionCandidateListSize(wordCompletionCandidateListSize);
  }

  // {@inheritDoc}
  public int getWordCompletionCandidateListSize()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getWordCompletionCandidateListSize();
  }

  // {@inheritDoc}
  public void setWordPredictionCandidateListSize(int wordPredictionCandidateListSize)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setWordPredictionCandidateListSize(wordPredictionCandidateListSize);
  }

  // {@inheritDoc}
  public int getWordPredictionCandidateListSize()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getWordPredictionCandidateListSize();
  }

  // {@inheritDoc}
  public void setCharacterCandidateListSize(int characterCandidateListSize)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setCharacterCandidateListSize(characterCandidateListSize);
  }

  // {@inheritDoc}
  public int getCharacterCandidateListSize()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getCharacterCandidateListSize();
  }

  // {@inheritDoc}
  public void setSpeedQualityCompromise(int speedQualityCompromise)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setSpeedQualityCompromise(speedQualityCompromise);
  }

  // {@inheritDoc}
  public int getSpeedQualityCompromise()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getSpeedQualityCompromise();
  }

  // {@inheritDoc}
  public void setUserLexicon(List<String> userLexicon)
  {
    if (mController == null)
      throw new IllegalStateException();

    // The list goes to the controller as given, and getUserLexicon returns whatever list the
    // controller hands back.
    mController.setUserLexicon(userLexicon);
  }

  // {@inheritDoc}
  public List<String> getUserLexicon()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getUserLexicon();
  }

  // {@inheritDoc}
  public void setAutoSpaceEnabled(boolean enableAutoSpace)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setAutoSpaceEnabled(enableAutoSpace);
  }

  // {@inheritDoc}
  public boolean isAutoSpaceEnabled()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.isAutoSpaceEnabled();
  }

  // {@inheritDoc}
  public void setTransliterationEnabled(boolean enableTransliteration)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setTransliterationEnabled(enableTransliteration);
  }

  // {@inheritDoc}
  public boolean isTransliterationEnabled()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.isTransliterationEnabled();
  }

  // {@inheritDoc}
  public void enableGesture(int types)
  {
    // The gesture types value is passed unchanged to the controller.
    if (mController == null)
      throw new IllegalStateException();

    mController.enableGesture(types);
  }

  // {@inheritDoc}
  public void disableGesture(int types)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.disableGesture(types);
  }

  // {@inheritDoc}
  public boolean isGestureEnabled(int types)
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.isGestureEnabled(types);
  }

  // {@inheritDoc}
  public void setRecognitionMode(int recognitionMode)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setRecognitionMode(recognitionMode);
  }

  // {@inheritDoc}
  public int getRecognitionMode()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getRecognitionMode();
  }

  // {@inheritDoc}
  public void clear()
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.clear();
  }

  // {@inheritDoc}
  public void setText(String text)
  {
    if (mController == null)
      throw new IllegalStateException();

    // setText, replaceCharacters and insertString all act on the controller's text; any change
    // comes back to the client through onTextChanged.
    mController.setText(text);
  }

  // {@inheritDoc}
  public String getText()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getText();
  }

  // {@inheritDoc}
  public boolean replaceCharacters(int start, int end, String text)
  {
    if (mController == null)
      throw new IllegalStateException();

    // The range check and the boolean result both come from the controller.
    return mController.replaceCharacters(start, end, text);
  }

  // {@inheritDoc}
  public CandidateInfo getWordCandidates(int index)
  {
    if (mController == null)
      throw new IllegalStateException();

    // The public name and the controller name differ: word candidates come from
    // getWordCandidateInfo, character candidates from getCharacterCandidateInfo.
    return mController.getWordCandidateInfo(index);
  }

  // {@inheritDoc}
  public CandidateInfo getCharacterCandidates(int index)
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getCharacterCandidateInfo(index);
  }

  // {@inheritDoc}
  public void addStroke(List<CaptureInfo> points)
  {
    if (mController == null)
      throw new IllegalStateException();

    // The whole point list goes straight to the controller, unlike penDown/penMove/penUp below,
    // which go through the capture view.
    mController.addStroke(points);
  }

  // {@inheritDoc}
  public void penDown(CaptureInfo point)
  {
    if (mController == null)
      throw new IllegalStateException();

    // Programmatic points are fed to the capture view, the same object whose listener is this
    // widget, rather than to the controller directly. The controller check here only makes the
    // call fail early when nothing is registered.
    mView.getInkCaptureView().penDown(point.getX(), point.getY(), point.getF(), point.getW(), point.getT(), false);
  }

  // {@inheritDoc}
  public void penUp(CaptureInfo point)
  {
    if (mController == null)
      throw new IllegalStateException();

    mView.getInkCaptureView().penUp(point.getX(), point.getY(), point.getF(), point.getW(), point.getT());
  }

  // {@inheritDoc}
  public void penMove(CaptureInfo point)
  {
    if (mController == null)
      throw new IllegalStateException();

    mView.getInkCaptureView().penMove(point.getX(), point.getY(), point.getF(), point.getW(), point.getT());
  }

  // {@inheritDoc}
  public void penAbort()
  {
    if (mController == null)
      throw new IllegalStateException();

    // Aborts through the capture view, matching penDown/penMove/penUp.
    mView.getInkCaptureView().penAbort();
  }

  // {@inheritDoc}
  public void commit(boolean clearInk)
  {
    if (mController == null)
      throw new IllegalStateException();

    // clearInk is passed through to the controller.
    mController.commit(clearInk);
  }

  // {@inheritDoc}
  public void setInsertIndex(int index)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.setInsertIndex(index);
  }

  // {@inheritDoc}
  public int getInsertIndex()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getInsertIndex();
  }

  // {@inheritDoc}
  public void insertString(String text)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.insertString(text);
  }

  // {@inheritDoc}
  public void clearSearchPath()
  {
    if (mController == null)
      throw new IllegalStateException();

    // The search path methods and configure are forwarded unchanged; the controller's onConfigured
    // callback, forwarded below, carries the success flag to the client.
    mController.clearSearchPath();
  }

  // {@inheritDoc}
  public void addSearchDir(String searchDir)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.addSearchDir(searchDir);
  }

  // {@inheritDoc}
  public void configure(String bundleName, String configName)
  {
    if (mController == null)
      throw new IllegalStateException();

    mController.configure(bundleName, configName);
  }

  // {@inheritDoc}
  public int getErrorCode()
  {
    if (mController == null)
      throw new IllegalStateException();

    // Error code and string are read from the controller and are unavailable once it is disposed.
    return mController.getErrorCode();
  }

  // {@inheritDoc}
  public String getErrorString()
  {
    if (mController == null)
      throw new IllegalStateException();

    return mController.getErrorString();
  }

  // {@inheritDoc}
  public void setOnTextChangedListener(SingleCharWidgetApi.OnTextChangedListener listener)
  {
    // The listener setters only store the reference. They work before registration, and passing
    // null stops forwarding of that event.
    mOnTextChangedListener = listener;
  }

  // {@inheritDoc}
  public void setOnSingleTapGestureListener(SingleCharWidgetApi.OnSingleTapGestureListener listener)
  {
    mOnSingleTapGestureListener = listener;
  }

  // {@inheritDoc}
  public void setOnLongPressGestureListener(SingleCharWidgetApi.OnLongPressGestureListener listener)
  {
    mOnLongPressGestureListener = listener;
  }

  // {@inheritDoc}
  public void setOnBackspaceGestureListener(SingleCharWidgetApi.OnBackspaceGestureListener listener)
  {
    mOnBackspaceGestureListener = listener;
  }

  // {@inheritDoc}
  public void setOnReturnGestureListener(SingleCharWidgetApi.OnReturnGestureListener listener)
  {
    mOnReturnGestureListener = listener;
  }

  // {@inheritDoc}
  public void setOnConfiguredListener(SingleCharWidgetApi.OnConfiguredListener listener)
  {
    mOnConfiguredListener = listener;
  }

  // {@inheritDoc}
  public void setOnPenDownListener(SingleCharWidgetApi.OnPenDownListener listener)
  {
    mOnPenDownListener = listener;
  }

  // {@inheritDoc}
  public void setOnPenUpListener(SingleCharWidgetApi.OnPenUpListener listener)
  {
    mOnPenUpListener = listener;
  }

  // {@inheritDoc}
  public void setOnPenMoveListener(SingleCharWidgetApi.OnPenMoveListener listener)
  {
    mOnPenMoveListener = listener;
  }

  // {@inheritDoc}
  public void setOnPenAbortListener(SingleCharWidgetApi.OnPenAbortListener listener)
  {
    mOnPenAbortListener = listener;
  }

  // --- TextController listeners implementation ---

  // {@inheritDoc}
  public void onTextChanged(TextController ctrl, String text, boolean intermediate)
  {
    // Every forwarder checks both the listener and isDisposed, so events that arrive after dispose
    // are dropped. The text and intermediate flag pass unchanged, and this widget, not the
    // controller, is given as the source.
    if (null != mOnTextChangedListener && !isDisposed())
      mOnTextChangedListener.onTextChanged(this, text, intermediate);
  }

  // {@inheritDoc}
  public boolean onSingleTapGesture(TextController ctrl, float x, float y)
  {
    // The result is whatever the client returns, or false when no listener is set or the widget is
    // disposed. Only a handled tap leads to the ink being cleared.
    final boolean eventHandled = (null != mOnSingleTapGestureListener && !isDisposed()) ? mOnSingleTapGestureListener.onSingleTapGesture(this, x, y) : false;
    if (eventHandled)
    {
      final Runnable task = new Runnable()
      {
        public void run()
        {
          mView.getInkCaptureView().cancel();
          mView.getInkCaptureView().clear();
        }
      };
      // post defers the cancel and clear to the view's message queue, so the capture view is reset
      // after this callback returns rather than while the controller is still inside it.
      post(task);
    }
    return eventHandled;
  }

  // {@inheritDoc}
  public boolean onLongPressGesture(TextController ctrl, float x, float y)
  {
    // Same handling as single tap: a long press consumed by the client clears the captured ink on
    // the next pass of the message queue.
    final boolean eventHandled = (null != mOnLongPressGestureListener && !isDisposed()) ? mOnLongPressGestureListener.onLongPressGesture(this, x, y) : false;
    if (eventHandled)
    {
      final Runnable task = new Runnable()
      {
        public void run()
        {
          mView.getInkCaptureView().cancel();
          mView.getInkCaptureView().clear();
        }
      };
      post(task);
    }
    return eventHandled;
  }

  // {@inheritDoc}
  public void onReturnGesture(TextController ctrl, int characterIndex)
  {
    // The character index comes from the controller unchanged.
    if (null != mOnReturnGestureListener && !isDisposed())
      mOnReturnGestureListener.onReturnGesture(this, characterIndex);
  }

  // {@inheritDoc}
  public void onBackspaceGesture(TextController ctrl, int characterIndex, int count)
  {
    // Index and count pass through unchanged.
    if (null != mOnBackspaceGestureListener && !isDisposed())
      mOnBackspaceGestureListener.onBackspaceGesture(this, characterIndex, count);
  }

  // {@inheritDoc}
  public void onConfigured(TextController ctrl, boolean success)
  {
    // The success flag from the controller reaches the client listener as-is.
    if (null != mOnConfiguredListener && !isDisposed())
      mOnConfiguredListener.onConfigured(this, success);
  }

  // {@inheritDoc}
  public void onPenDown(TextController ctrl, CaptureInfo point)
  {
    if (null != mOnPenDownListener && !isDisposed())
      mOnPenDownListener.onPenDown(this, point);
  }

  // {@inheritDoc}
  public void onPenUp(TextController ctrl, CaptureInfo point)
  {
    if (null != mOnPenUpListener && !isDisposed())
      mOnPenUpListener.onPenUp(this, point);
  }

  // {@inheritDoc}
  public void onPenMove(TextController ctrl, CaptureInfo point)
  {
    if (null != mOnPenMoveListener && !isDisposed())
      mOnPenMoveListener.onPenMove(this, point);
  }

  // {@inheritDoc}
  public void onPenAbort(TextController ctrl)
  {
    if (null != mOnPenAbortListener && !isDisposed())
      mOnPenAbortListener.onPenAbort(this);
  }

  // --- InkCaptureView.OnPenListener implementation ---

  public boolean canBeginCapture(InkCaptureView view, float x, float y, boolean isStylus)
  {
    // Capture may start only while the view is enabled. The position and stylus flag are ignored
    // here, and so is the controller, so capture can begin before registration even though the
    // points are then not forwarded.
    return isEnabled();
  }

  /**
   * These InkCaptureView overloads are the input side, from view to controller, while the
   * TextController overloads above are the output side, from controller to client. Points are
   * dropped when no controller exists, before registration or after dispose.
   */
  public void onPenDown(InkCaptureView view, CaptureInfo point)
  {
    // Forward the event to the controller.
    if (null != mController)
      mController.penDown(point.getX(), point.getY(), point.getF(), point.getW(), point.getT());
  }

  public void onPenMove(InkCaptureView view, CaptureInfo point)
  {
    // Forward the event to the controller.
    if (null != mController)
      mController.penMove(point.getX(), point.getY(), point.getF(), point.getW(), point.getT());
  }

  public void onPenUp(InkCaptureView view, CaptureInfo point)
  {
    // Forward the event to the controller.
    if (null != mController)
      mController.penUp(point.getX(), point.getY(), point.getF(), point.getW(), point.getT());
  }

  public void onPenAbort(InkCaptureView view)
  {
    // Forward the event to the controller.
    if (null != mController)
      mController.penAbort();
  }

  /**
   * Calling dispose a second time throws, because mController is already null. Afterwards
   * isDisposed is true, controller-backed API calls throw, and a later registerCertificate builds
   * a new controller.
   */
  @Override
  public void dispose()
  {
    if (mController == null)
      throw new IllegalStateException();

     mController.dispose();
     mController = null;
  }

  @Override
  public boolean isDisposed()
  {
    // Disposed and not yet registered are the same state here: both mean mController is null.
    return (null == mController);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    // The size is forwarded only while a controller exists. initController does not send it, so
    // the controller gets a viewport size from a size change that happens after registration.
    super.onSizeChanged(w, h, oldw, oldh);
    if (null != mController)
      mController.setViewportSize(w, h);
  }
}
