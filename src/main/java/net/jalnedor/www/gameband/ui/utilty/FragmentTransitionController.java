/*
 * Queues fragment transactions for the container R.id.main_frame_content and runs them as they
 * reach the subscriber. Each public method wraps its request in a Transition and pushes it into a
 * PublishSubject. The Subscription from subscribe() switches on the Type and drives the
 * FragmentManager, so nothing happens before subscribe() or after unsubscribing, and requests made
 * in those periods are lost. Fragments are tagged, and back-stack entries named, by their simple
 * class name, which popBackStack(String) relies on.
 */
package net.jalnedor.www.gameband.ui.utilty;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.util.LogUtils;

import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * 画面遷移.
 * Activity内に追加されたFragmentをラップしている
 */
public class FragmentTransitionController {

    private final FragmentManager mFragmentManager;

    private final PublishSubject<Transition> mSubject = PublishSubject.create();

    public FragmentTransitionController(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public Subscription subscribe() {
        return mSubject.subscribe(transition -> {
            // Pop and home requests carry no fragment, so the log uses an empty name for them.
            LogUtils.d(FragmentTransitionController.class.getSimpleName(),
                    "fragment transition. " + transition.type + ", " + (transition.fragment != null ? transition.fragment.getClass().getSimpleName() : ""));
            switch (transition.type) {
                case ATTACH :
                    // Attaching commits with no animation and no back-stack entry.
                    mFragmentManager.beginTransaction().attach(transition.fragment).commit();
                    break;

                case ADD :
                    // ADD always uses the side-slide animations and never touches the back stack.
                    // The fragment is tagged with its simple class name.
                    final String tag = transition.fragment.getClass().getSimpleName();
                    final FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_left_out,
                            R.anim.fragment_left_in, R.anim.fragment_right_out);
                    ft.add(R.id.main_frame_content, transition.fragment, tag);
                    ft.commit();
                    break;

                case REPLACE :
                    String tag1 = transition.fragment.getClass().getSimpleName();
                    FragmentTransaction ft1 = mFragmentManager.beginTransaction();
                    // Any other value commits without custom animations.
                    switch (transition.transitionAnim) {
                        case MainActivity.TRANSITION_ANIMATION_FADE :
                            ft1.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
                            break;
                        case MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE :
                            ft1.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_left_out,
                                    R.anim.fragment_left_in, R.anim.fragment_right_out);
                            break;
                        case MainActivity.TRANSITION_ANIMATION_SLIDE_BOTTOM :
                            // The 0 values leave the exit and pop-enter steps without animation.
                            // Only the new screen slides in, and it slides out again on pop.
                            ft1.setCustomAnimations(R.anim.fragment_bottom_in, 0, 0, R.anim.fragment_bottom_out);
                            break;
                    }
                    // The entry is named with the fragment's simple class name, and
                    // popBackStack(String) must pass that name to return here.
                    ft1.addToBackStack(tag1);
                    ft1.replace(R.id.main_frame_content, transition.fragment, tag1);
                    ft1.commit();
                    break;

                case REPLACE_NO_BACK_STACK :
                    // This case chooses the animation the same way as REPLACE, but nothing is
                    // added to the back stack.
                    String tag2 = transition.fragment.getClass().getSimpleName();
                    FragmentTransaction ft2 = mFragmentManager.beginTransaction();
                    switch (transition.transitionAnim) {
                        case MainActivity.TRANSITION_ANIMATION_FADE :
                            ft2.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
                            break;
                        case MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE :
                            ft2.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_left_out,
                                    R.anim.fragment_left_in, R.anim.fragment_right_out);
                            break;
                        case MainActivity.TRANSITION_ANIMATION_SLIDE_BOTTOM :
                            ft2.setCustomAnimations(R.anim.fragment_bottom_in, 0, 0, R.anim.fragment_bottom_out);
                            break;
                    }
                    ft2.replace(R.id.main_frame_content, transition.fragment, tag2);
                    ft2.commit();
                    break;

                case REPLACE_AFTER_CLEARING_BACK_STACK :
                    // popBackStack is asynchronous, so the replacement waits for the back-stack
                    // change that the pop causes. The listener removes itself first so it runs
                    // only once, then re-enters the subject with a REPLACE_NO_BACK_STACK request.
                    // An empty stack would never fire the listener, which is why the else branch
                    // replaces immediately.
                    if (mFragmentManager.getBackStackEntryCount() > 0) {
                        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                mFragmentManager.removeOnBackStackChangedListener(this);
                                replaceFragmentNonBackStack(transition.fragment, transition.transitionAnim);
                            }
                        });

                        // Pops back to the entry with id 0, and the INCLUSIVE flag removes that
                        // entry as well.
                        mFragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    else {
                        replaceFragmentNonBackStack(transition.fragment, transition.transitionAnim);
                    }

                    break;

                case POP_BACK_STACK :
                    // A named pop goes down to the entry with that name and keeps it, because the
                    // flags are 0. The names match those given by REPLACE. An empty name pops only
                    // the top entry.
                    if (!TextUtils.isEmpty(transition.fragmentName)) {
                        mFragmentManager.popBackStack(transition.fragmentName, 0);
                    }
                    else {
                        mFragmentManager.popBackStack();
                    }

                    break;

                case BACK_HOME_SCREEN :
                    // This is the same pop as in the clearing case, but no fragment is shown
                    // afterwards.
                    mFragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
            }
        });
    }

    /**
     * 指定したFragmentをattachする
     *
     * @param fragment Fragment
     */
    public void attachFragment(Fragment fragment) {
        mSubject.onNext(new Transition(Type.ATTACH, fragment, "", 0));
    }

    /**
     * 指定したFragmentをaddする
     *
     * @param fragment Fragment
     */
    public void addFragment(Fragment fragment) {
        mSubject.onNext(new Transition(Type.ADD, fragment, "", 0));
    }

    /**
     * 別の画面に遷移する
     *
     * @param fragment 遷移先の画面のFragment
     * @param transitionAnim 遷移アニメーション (0: fade, 1: right, 2: bottom)
     */
    public void replaceFragment(Fragment fragment, int transitionAnim) {
        mSubject.onNext(new Transition(Type.REPLACE, fragment, "", transitionAnim));
    }

    /**
     * バックスタックに積まずに別の画面に遷移する
     *
     * @param fragment 遷移先の画面のFragment
     * @param transitionAnim 遷移アニメーション (0: fade, 1: right, 2: bottom)
     */
    public void replaceFragmentNonBackStack(Fragment fragment, int transitionAnim) {
        mSubject.onNext(new Transition(Type.REPLACE_NO_BACK_STACK, fragment, "", transitionAnim));
    }

    /**
     * バックスタックをクリアした後、バックスタックに積まずに別の画面に遷移する
     *
     * @param fragment 遷移先の画面のFragment
     * @param transitionAnim 遷移アニメーション (0: fade, 1: right, 2: bottom)
     */
    public void replaceFragmentAfterClearingBackStack(Fragment fragment, int transitionAnim) {
        // The fragment is shown only after any existing back stack has been popped.
        mSubject.onNext(new Transition(Type.REPLACE_AFTER_CLEARING_BACK_STACK, fragment, "", transitionAnim));
    }

    /**
     * バックスタックの1つ前の画面に戻る
     */
    public void popBackStack() {
        // A null fragment with an empty name selects the plain pop of the top entry.
        mSubject.onNext(new Transition(Type.POP_BACK_STACK, null, "", 0));
    }

    /**
     * 指定した名前に該当するスタックまで戻る
     *
     * @param name FragmentのClass名
     */
    public void popBackStack(@NonNull String name) {
        // An empty string here behaves like popBackStack() with no name, because the subscriber
        // checks it with TextUtils.isEmpty.
        mSubject.onNext(new Transition(Type.POP_BACK_STACK, null, name, 0));
    }

    /**
     * 最初の画面まで戻る
     */
    public void backHomeScreen() {
        mSubject.onNext(new Transition(Type.BACK_HOME_SCREEN, null, "", 0));
    }

    /**
     * Selects the branch in subscribe(). The enum is private, so only this class builds
     * transitions.
     */
    private enum Type {
        ATTACH,
        ADD,
        REPLACE,
        REPLACE_NO_BACK_STACK,
        REPLACE_AFTER_CLEARING_BACK_STACK,
        POP_BACK_STACK,
        BACK_HOME_SCREEN,
    }

    /**
     * An immutable request. fragment is null for pop and home requests, fragmentName is empty
     * except for a named pop, and transitionAnim is 0 wherever the branch ignores it.
     */
    static class Transition {
        public final Type     type;
        @Nullable
        public final Fragment fragment;
        @NonNull
        public final String   fragmentName;
        public final int      transitionAnim;

        Transition(Type type, @Nullable Fragment fragment, @NonNull String fragmentName, int transitionAnim) {
            this.type = type;
            this.fragment = fragment;
            this.fragmentName = fragmentName;
            this.transitionAnim = transitionAnim;
        }
    }
}
