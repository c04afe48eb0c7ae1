/*
 * Plays a whiteboard object's list of animation segments one after another on an Android View.
 * Each segment's recorded coordinates are scaled from the original page size to the current parent
 * size. Each call to animation builds one AnimatorSet for one segment from its attribute map,
 * animating alpha, scale, rotation and either translation or a path, starting from the values the
 * previous segment ended on (the pre* fields). When that set ends, its listener calls animation
 * again for the next index, restarts at index 0 while repeats remain or repeat is -1, or otherwise
 * clears the outer AnimationSet's playing flag and calls stopAnimating on the object. Calling stop
 * breaks this chain.
 */
package jalsanor.hamastars.ebook.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.Animation;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPath;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPaths;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.ControlPoint;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;
import jalsanor.hamastars.ebook.utility.pathanimation.AnimatorPath;
import jalsanor.hamastars.ebook.utility.pathanimation.PathEvaluator;

public class ViewAnimation {
  /**
   * Tag passed to every DebugMessage log call in this class.
   */
  final String DEV = "ViewAnimation";
  private View animationObject; // 正在播放動畫的元件
  /**
   * Copied from the caller's array on each call; every X/Y offset below subtracts it before
   * scaling.
   */
  private int[] animationObjectOriginalLocation = null; // 該元件在正做動畫前的左上角 座標
  Context context;
  private FrameLayout.LayoutParams parentSize;
  /**
   * Index 0 is width and index 1 is height. These are the page units that recorded coordinates are
   * divided by, so neither may be zero.
   */
  private int[] originalParentSize = null; // 原始 ParentSize 用於比較流程動畫
  float currentX;
  float currentY;
  float currentW;
  float currentH;
  float duration;
  Bitmap bm;
  /**
   * Alpha the first segment fades from; later segments start from the previous segment's
   * currentAlpha.
   */
  float preAlpha = 1.0F;
  float currentAlpha = 1.0F;
  float x;
  float y;
  float w;
  float h;
  /**
   * Translation at the end of the previous segment, used as the start of the next one. For segment
   * 0 with a playLocation, it is replaced by the play-location offset.
   */
  float preX = 0;
  float preY = 0;

  float currentScaleX = 1.0f;
  float currentScaleY = 1.0f;
  float currentRotate = 0;
  float gap;
  private Point playLocation;
  int repeat;
  private int playingAnimationNumber; // 正在播放第幾個連續動畫
  ArrayList<Object> animationArray;
  AnimatorSet animatorSet;
  float preScaleX = 1.0f;
  float preScaleY = 1.0f;
  float preRotate = 0;
  float preW = -1;
  float preH = -1;
  final float sleepTime = 20; // ms
  
  /**
   * When true, every duration and the start delay are zero, so each segment jumps to its end state
   * and the chain still advances through all segments.
   */
  boolean skipAnimation=false;
  /** 是否已中斷 , 為了 stop 時 呼叫 animatorSet.onAnimationEnd , 不會再做一個 animatorSet.start() 而已*/
  boolean stopTAG=false;
  
  private AnimationSet mainAnimationSet; // 單一動畫的上一層
  boolean animating=true;
  /**
   * parentSize is the current layout size that recorded coordinates are scaled to. The two arrays
   * are allocated here because animation copies values into them instead of keeping the caller's
   * arrays.
   */
  public ViewAnimation(Context context, FrameLayout.LayoutParams parentSize, float preAlpha) {
    originalParentSize = new int[2]; // 0 for width and 1 for height
    this.animationObjectOriginalLocation = new int[2]; // 0 for x and 1 for y

    this.parentSize = parentSize;

    this.context = context;
    this.preAlpha = preAlpha;
    stopTAG=false;
    
    DebugMessage.informationLog(DEV ,"ViewAnimation Constructor", "scaledParentSize size: "
                                +Integer.toString(parentSize.width)+", "
                                +Integer.toString(parentSize.height));
  }

  /**
   * AnimatorSet.cancel notifies listeners with onAnimationEnd; stopTAG is set first, so the
   * listener only clears the playing flag and does not chain. stopTAG is cleared only in the
   * constructor, so a stopped instance never plays again.
   */
  public void stop() {
    stopTAG=true;
    if ( animatorSet != null ) {
      animatorSet.cancel();
      animatorSet.removeAllListeners();
    }
  }

  /**
   * Plays segment playingAnimationNumber of animationArray; the index must be within the list. The
   * end listener re-enters this method to continue the sequence. After stop it returns before
   * changing any state.
   */
  public void animation(WhiteBoardObjectBase animationObject, 
                        ArrayList<Object> animationArray, 
                        int repeat, 
                        int playingAnimationNumber, 
                        int[] originalParentSize, 
                        int[] animationObjectOriginalLocation, 
                        boolean skipAnimation,
                        Point playLocation,
                        AnimationSet mainAnimationSet) {
    this.skipAnimation = skipAnimation;
    if ( stopTAG ) {
      return;
    }
    this.animationObject=animationObject;
    this.repeat = repeat;
    this.playingAnimationNumber = playingAnimationNumber;
    // Values are copied, so the caller may reuse or change its arrays without affecting the
    // running chain.
    this.originalParentSize[0] = originalParentSize[0];
    this.originalParentSize[1] = originalParentSize[1];
    this.animationObjectOriginalLocation[0] = animationObjectOriginalLocation[0];
    this.animationObjectOriginalLocation[1] = animationObjectOriginalLocation[1];
    this.animationArray = animationArray;
    this.playLocation = playLocation;
    this.mainAnimationSet = mainAnimationSet;

    HashMap attributes;
    AnimationPaths animationPaths;
    // From version 1.6, list entries are Animation objects that may carry a path; earlier entries
    // are raw attribute maps with no path. The version string must parse as a float or this
    // throws.
    if ( Float.parseFloat(Config.indexXmlVersion) >= 1.6F ) {
      Animation animation = (Animation) animationArray.get(playingAnimationNumber);
      attributes = animation.attributes;
      animationPaths = animation.animationPaths;
    } else {
      attributes = (HashMap) animationArray.get(playingAnimationNumber);
      animationPaths = null;
    }

    float offsetX = 0f;
    float offsetY = 0f;

    double offsetXScale;
    double offsetYScale;
    double offsetWScale;
    double offsetHScale;
    if ( Float.parseFloat(Config.indexXmlVersion) >= 1.6F ) {
      // Shifts the object so its centre lands on playLocation. For example, playLocation.x=500,
      // leftMargin=100 and width=200 give offsetX=300. The layout params must be RelativeLayout
      // params or the cast throws.
      if ( playLocation != null ) {
        offsetX = (float) playLocation.x
                    - ((RelativeLayout.LayoutParams) this.animationObject.getLayoutParams()).leftMargin
                    - this.animationObject.getLayoutParams().width/2;
        offsetY = (float) playLocation.y
                    - ((RelativeLayout.LayoutParams) this.animationObject.getLayoutParams()).topMargin
                    - this.animationObject.getLayoutParams().height/2;
        if ( playingAnimationNumber == 0 ) {
          preX = offsetX;
          preY = offsetY;
        }
      }
      
      // Turns a recorded position into a fraction of the original page. For example, X=300,
      // original location 100 and original width 1000 give 0.2; on a 1500-wide parent that becomes
      // 300 pixels before offsetX is added.
      offsetXScale = Double.parseDouble(attributes.get("BoundaryPoint.Location.X").toString()) - animationObjectOriginalLocation[0];
      offsetXScale = offsetXScale/originalParentSize[0];
      offsetYScale = Double.parseDouble(attributes.get("BoundaryPoint.Location.Y").toString()) - animationObjectOriginalLocation[1];
      offsetYScale = offsetYScale/originalParentSize[1];
      offsetWScale = Double.parseDouble(attributes.get("BoundaryPoint.Size.Width").toString())/originalParentSize[0];
      offsetHScale = Double.parseDouble(attributes.get("BoundaryPoint.Size.Height").toString())/originalParentSize[1];
    } else {
      offsetXScale = Double.parseDouble(attributes.get("X").toString()) - animationObjectOriginalLocation[0];
      offsetXScale = offsetXScale/originalParentSize[0];
      offsetYScale = Double.parseDouble(attributes.get("Y").toString()) - animationObjectOriginalLocation[1];
      offsetYScale = offsetYScale/originalParentSize[1];
      offsetWScale = Double.parseDouble(attributes.get("Width").toString())/originalParentSize[0];
      offsetHScale = Double.parseDouble(attributes.get("Height").toString())/originalParentSize[1];
    }

    currentW = (float) (parentSize.width * offsetWScale);
    currentH = (float) (parentSize.height * offsetHScale);
    currentX = (float) (parentSize.width * offsetXScale) + offsetX;
    currentY = (float) (parentSize.height * offsetYScale) + offsetY;

    // Alpha is clamped only above 1. When a key is absent, the value left by an earlier segment is
    // kept, because these fields persist across calls; Scale and Rotate behave the same way.
    if ( attributes.containsKey ( "Alpha" ) ) {
      currentAlpha=Float.parseFloat(attributes.get("Alpha").toString());
      if (currentAlpha>1){
        currentAlpha=1;
      }
    }
    
    if ( attributes.containsKey ( "ScaleX" ) ) {
      currentScaleX=Float.parseFloat(attributes.get("ScaleX").toString());
    }
    if ( attributes.containsKey ( "ScaleY" ) ) {
      currentScaleY=Float.parseFloat(attributes.get("ScaleY").toString());
    }
    if ( attributes.containsKey ( "Rotate" ) ) {
      currentRotate=Float.parseFloat(attributes.get("Rotate").toString());
    }

    // A new set replaces the field on each segment, so stop cancels only the segment currently
    // playing.
    animatorSet=new AnimatorSet();

    ObjectAnimator a0=ObjectAnimator.ofFloat(this.animationObject, "alpha", preAlpha, currentAlpha);
    ObjectAnimator a7=ObjectAnimator.ofFloat(this.animationObject, "scaleX", preScaleX, currentScaleX);
    ObjectAnimator a8=ObjectAnimator.ofFloat(this.animationObject, "scaleY", preScaleY, currentScaleY);
    ObjectAnimator a9=ObjectAnimator.ofFloat(this.animationObject, "rotation", preRotate, currentRotate);
    // Duration is in seconds and becomes milliseconds, so 1.5 gives 1500. When not skipping, the
    // Duration key must exist or toString on null throws.
    if ( skipAnimation == true ) {
      a0.setDuration(0);
      a7.setDuration(0);
      a8.setDuration(0);
      a9.setDuration(0);
    } else {
      a0.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString())*1000)); 
      a7.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString())*1000)); 
      a8.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString())*1000)); 
      a9.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString())*1000)); 
    }

    if ( animationPaths != null ) {
      AnimatorPath path = new AnimatorPath();

      // The path starts from where the previous segment left the translation.
      path.moveTo(preX, preY);
      double pathX = 0.0;
      double pathY = 0.0;
      AnimationPath animationPath = null;
      for (int i = 0; i < animationPaths.AnimationPathList.size(); i++) {
        animationPath = animationPaths.AnimationPathList.get(i);
        // offsetX is in current pixels. Multiplying by original/current converts it into page
        // units, so the later scaling restores it. For example, 300 px with widths 1000 and 1500
        // adds 200 units, which scale back to 300 px.
        if ( playLocation != null ) {
          pathX = animationPath.X + (double) offsetX * originalParentSize[0] / parentSize.width;
          pathY = animationPath.Y + (double) offsetY * originalParentSize[1] / parentSize.height;
        } else {
          pathX = animationPath.X;
          pathY = animationPath.Y;
        }
        // Only the exact Type "Line" draws a straight segment; every other type is handled as a
        // curve.
        if ( animationPath.Type.equals("Line") ) {
          path.lineTo((float) (parentSize.width*(pathX - animationObjectOriginalLocation[0])/originalParentSize[0]),
                      (float) (parentSize.height*(pathY - animationObjectOriginalLocation[1])/originalParentSize[1]));
        } else {
          // Curve
          float controlPointArray[] = new float[animationPath.ControlPointList.size() + 2]; // end point 2 number
          double controlX = 0.0;
          double controlY = 0.0;
          ControlPoint controlPoint = null;
          // Entries alternate axes: an even index takes its ControlPoint's X scaled by width, and
          // an odd index takes its Y scaled by height. For example, four entries give [x0, y1, x2,
          // y3, endX, endY].
          for ( int j = 0; j < animationPath.ControlPointList.size(); j++ ) {
            controlPoint = animationPath.ControlPointList.get(j);
            if ( playLocation != null ) {
              controlX = controlPoint.X + (double) offsetX * originalParentSize[0] / parentSize.width;
              controlY = controlPoint.Y + (double) offsetY * originalParentSize[1] / parentSize.height;
            } else {
              controlX = controlPoint.X;
              controlY = controlPoint.Y;
            }
            if ( j%2 == 0 ) {
              controlPointArray[j] = (float) (parentSize.width*(controlX - animationObjectOriginalLocation[0])/originalParentSize[0]);
            } else {
              controlPointArray[j] = (float) (parentSize.height*(controlY - animationObjectOriginalLocation[1])/originalParentSize[1]);
            }
          }
          controlPointArray[animationPath.ControlPointList.size()] = 
                (float) (parentSize.width*(pathX - animationObjectOriginalLocation[0])/originalParentSize[0]);
          controlPointArray[animationPath.ControlPointList.size() + 1] = 
                (float) (parentSize.height*(pathY - animationObjectOriginalLocation[1])/originalParentSize[1]);

          path.curveTo(controlPointArray);
        }
      }
      // The last path end point overrides the boundary-based position, so the next segment starts
      // where the path finished. An empty path list keeps the boundary values.
      if ( animationPath != null ) {
        currentX = (float) (parentSize.width*(pathX - animationObjectOriginalLocation[0])/originalParentSize[0]);
        currentY = (float) (parentSize.height*(pathY - animationObjectOriginalLocation[1])/originalParentSize[1]);
      }
      // ObjectAnimator drives the "path" property through a setter named setPath on the object,
      // feeding it values produced by PathEvaluator from the path's points.
      ObjectAnimator a1 = ObjectAnimator.ofObject(this.animationObject, "path", new PathEvaluator(), path.getPoints().toArray() );
      if ( skipAnimation == true ) {
        a1.setDuration(0);
      } else {
        a1.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString())*1000)); 
      }
      // All property animators run in parallel, each with the same duration, under the
      // interpolator set below.
      animatorSet.playTogether(a1, a0, a7, a8, a9);
    } else {
      DebugMessage.informationLog(DEV, "animation",
                                  "playingAnimationNumber = " + Integer.toString(playingAnimationNumber));
      DebugMessage.informationLog(DEV, "animation",
                                  "preX = " + Float.toString(preX));
      DebugMessage.informationLog(DEV, "animation",
                                  "preY = " + Float.toString(preY));
      // Translation is relative to the view's layout position, which is why positions are kept as
      // offsets from the original location.
      ObjectAnimator a00 = ObjectAnimator.ofFloat(this.animationObject, "translationX", preX, currentX);
      ObjectAnimator a01 = ObjectAnimator.ofFloat(this.animationObject, "translationY", preY, currentY);
      if ( skipAnimation == true ) {
        a00.setDuration(0);
        a01.setDuration(0);
      } else {
        a00.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString())*1000));  
        a01.setDuration((long) (Double.parseDouble(attributes.get("Duration").toString())*1000)); 
      }
      animatorSet.playTogether(a00, a01, a0, a7, a8, a9);
    }

    // Maps TimeFunction names to interpolators; an unknown or missing name falls back to linear.
    if ( attributes.containsKey ( "TimeFunction" ) ) {
      if ( attributes.get("TimeFunction")
                     .toString()
                     .equals("Linear") ) {
        animatorSet.setInterpolator(new LinearInterpolator());
      } else if ( attributes.get("TimeFunction")
                            .toString()
                            .equals("EaseIn") ) {
        animatorSet.setInterpolator(new AccelerateInterpolator());
      } else if ( attributes.get("TimeFunction")
                            .toString()
                            .equals("EaseOut") ) {
        animatorSet.setInterpolator(new DecelerateInterpolator());
      } else if ( attributes.get("TimeFunction")
                            .toString()
                            .equals("EaseInEaseOut") ) {
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
      } else {
        animatorSet.setInterpolator(new LinearInterpolator());
      }
    } else {
      animatorSet.setInterpolator(new LinearInterpolator());
    }
    // Delay is in seconds; when not skipping, the key must exist.
    if ( skipAnimation == true ) {
      animatorSet.setStartDelay(0);
    } else {
      animatorSet.setStartDelay((long) (Double.parseDouble(attributes.get("Delay").toString())*1000));
    }
    animatorSet.addListener(new AnimatorListenerAdapter() {
  
      @Override
      public void onAnimationEnd(Animator animation) {        
        // Stopped: only the playing flag is cleared; stopAnimating is not called on this path.
        if ( stopTAG ) {
          setisPlayingstatus();
          return;
        }
        DebugMessage.informationLog(DEV ,"animatorSet.onAnimationEnd", "onAnimationEnd "+Boolean.toString(((WhiteBoardObjectBase)ViewAnimation.this.animationObject).animationable()));
        
        // If the object no longer reports it can animate, the chain ends after the current
        // segment.
        if ( ((WhiteBoardObjectBase)ViewAnimation.this.animationObject).animationable() == true ) {
          // The next segment keeps the same repeat count.
          if ( ( playingAnimationNumber + 1) < animationArray.size() ) {
            ViewAnimation.this.animation((WhiteBoardObjectBase)ViewAnimation.this.animationObject,
                   animationArray, repeat, playingAnimationNumber + 1, originalParentSize, animationObjectOriginalLocation, skipAnimation, playLocation, mainAnimationSet);
          } else {
              // Each pass through the list uses one repeat. For example, repeat=3 with 2 segments
              // plays six segments; repeat 0 or 1 plays the list once, and -1 loops until stopped
              // or the object stops being animatable.
              if ( repeat > 1 ) {
                ViewAnimation.this.animation((WhiteBoardObjectBase)ViewAnimation.this.animationObject,
                     animationArray, repeat - 1, 0, originalParentSize, animationObjectOriginalLocation, skipAnimation, playLocation, mainAnimationSet);
              } else if( repeat == -1 ) { // 不限次數
                ViewAnimation.this.animation((WhiteBoardObjectBase)ViewAnimation.this.animationObject,
                                                           animationArray, repeat, 0, originalParentSize,
                                                           animationObjectOriginalLocation, skipAnimation, playLocation, mainAnimationSet);
              } else {
                  setisPlayingstatus();
                  ((WhiteBoardObjectBase)ViewAnimation.this.animationObject).stopAnimating();
              }
          }
        } else {
          setisPlayingstatus();
          ((WhiteBoardObjectBase)ViewAnimation.this.animationObject).stopAnimating();
        }
      }
    });

    // 記錄這一段結束時的狀態, 作為下一段的起點
    this.preAlpha=currentAlpha;
    this.preX=currentX;
    this.preY=currentY;
    this.preScaleX=currentScaleX;
    this.preScaleY=currentScaleY;
    this.preRotate=currentRotate;
    this.preW=currentW;
    this.preH=currentH;

    // start returns at once; the next segment is launched from the end listener, not from a loop
    // here.
    animatorSet.start();
  }
  
  /**
   * The outer AnimationSet is optional; when it is null, nothing is cleared.
   */
  private void setisPlayingstatus() {
    if(mainAnimationSet!=null)
        mainAnimationSet.isPlaying = false;
  }

  /**
   * Returns the angle unchanged.
   */
  public float resignRotate(float rotate) {
    return rotate;
  }
}
