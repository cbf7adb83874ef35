package com.quadavio.platform.hgsdk.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs three independent 60-second countdowns: login, self phone and other phone. Each has its own
 * timer, callback, target Handler and running flag. A set...Handler call must come first, because
 * it creates that countdown's timer on first use. The matching start... call on a null timer would
 * throw in the pool thread. start... checks the flag and queues a runnable on a three-thread pool.
 * Ticks post what=1 with the remaining milliseconds as a Long obj, and the end posts what=2 and
 * clears the flag.
 */
public class CountDownTimerTool {

    private static CountDownTimerTool s_Instance = new CountDownTimerTool();

    public static synchronized CountDownTimerTool getInstance() {
        return s_Instance;
    }

    /**
     * One thread per countdown kind, with an unbounded queue. Core threads do not time out, so
     * threads that have been used stay alive.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    /**
     * Target for login messages. Setting a new handler redirects later ticks of a running
     * countdown.
     */
    private Handler loginAuthCodeCountDownHandler;
    private CountDownTimerUtils loginCountDownTimerUtils;
    /**
     * Cleared only in onFinish, so a countdown can be restarted only after it ends.
     */
    private boolean isLoginCounting = false;

    public void setLoginCountDownHandler(Handler loginAuthCodeCountDownHandler) {
        if (loginCountDownTimerUtils == null) {
            // The +50 ms makes the first tick, which arrives right after start, report about 60049
            // ms rather than 59999. That reads as 60 whole seconds instead of 59. The timer is
            // created once and reused, and its callback is fixed here.
            loginCountDownTimerUtils = new CountDownTimerUtils(60000 + 50, 1000, loginCountDownTimerCallback);
        }
        this.loginAuthCodeCountDownHandler = loginAuthCodeCountDownHandler;
    }

    private Runnable loginCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // CountDownTimer ticks through a Handler of the thread that created it (the caller of
            // set...Handler), so this loop has nothing to run: it quits at once and frees the
            // pool thread for the next countdown. A pool thread keeps its (quit) Looper, so a
            // later run on it prepares none.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            loginCountDownTimerUtils.start();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };

    private CountDownTimerCallback loginCountDownTimerCallback = new CountDownTimerCallback() {

        @Override
        public void onTick(long millisUntilFinished) {
            // The flag turns true when startLoginCount queues the runnable, so a second start
            // before the first tick is ignored.
            isLoginCounting = true;
            // obj is a boxed Long, so a handler must cast to Long, not Integer.
            Message message = new Message();
            message.what = 1;
            message.obj = millisUntilFinished;
            if (loginAuthCodeCountDownHandler != null) {
                loginAuthCodeCountDownHandler.sendMessage(message);
            }
        }

        @Override
        public void onFinish() {
            isLoginCounting = false;
            Message message = new Message();
            // End signal. It carries no obj.
            message.what = 2;
            if (loginAuthCodeCountDownHandler != null) {
                loginAuthCodeCountDownHandler.sendMessage(message);
            }
        }
    };

    public void startLoginCount() {
        // A call while counting does nothing and sends the handler no message.
        if (!isLoginCounting) {
            isLoginCounting = true;
            threadPoolExecutor.execute(loginCountDownRunnable);
        }
    }

    private Handler selfPhoneAuthCodeHandler;
    private CountDownTimerUtils sendSelfPhoneCountDownTimerUtils;
    private boolean isSelfPhoneCounting = false;

    /**
     * Same lazy one-time creation as the login timer, with its own callback and flag.
     */
    public void setSelfPhoneAuthCodeHandler(Handler selfPhoneAuthCodeHandler) {
        if (sendSelfPhoneCountDownTimerUtils == null) {
            sendSelfPhoneCountDownTimerUtils = new CountDownTimerUtils(60000 + 50, 1000, sendSelfPhoneAuthCodeCountDownCallback);
        }
        this.selfPhoneAuthCodeHandler = selfPhoneAuthCodeHandler;
    }


    private Runnable sendSelfPhoneAuthCodeCountRunnable = new Runnable() {
        @Override
        public void run() {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            sendSelfPhoneCountDownTimerUtils.start();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };

    private CountDownTimerCallback sendSelfPhoneAuthCodeCountDownCallback = new CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            // Already true from startSelfPhoneAuthCodeCount. Cleared again only in onFinish.
            isSelfPhoneCounting = true;
            Message message = new Message();
            message.what = 1;
            message.obj = millisUntilFinished;
            if (selfPhoneAuthCodeHandler != null) {
                selfPhoneAuthCodeHandler.sendMessage(message);
            }
        }

        @Override
        public void onFinish() {
            isSelfPhoneCounting = false;
            Message message = new Message();
            message.what = 2;
            if (selfPhoneAuthCodeHandler != null) {
                selfPhoneAuthCodeHandler.sendMessage(message);
            }
        }
    };

    public void startSelfPhoneAuthCodeCount() {
        if (!isSelfPhoneCounting) {
            isSelfPhoneCounting = true;
            // Runs on the pool independently of the other two countdowns, so all three can count
            // at once.
            threadPoolExecutor.execute(sendSelfPhoneAuthCodeCountRunnable);
        }
    }

    private Handler otherPhoneAuthCodeHandler;
    private CountDownTimerUtils sendOtherPhoneCountDownTimerUtils;
    private boolean isOtherPhoneCounting = false;

    /**
     * Third countdown, identical in timing and message codes to the other two.
     */
    public void setOtherPhoneAuthCodeHandler(Handler otherPhoneAuthCodeHandler) {
        if (sendOtherPhoneCountDownTimerUtils == null) {
            sendOtherPhoneCountDownTimerUtils = new CountDownTimerUtils(60000 + 50, 1000, sendOtherPhoneAuthCodeCountDownCallback);
        }
        this.otherPhoneAuthCodeHandler = otherPhoneAuthCodeHandler;
    }

    private Runnable sendOtherPhoneAuthCodeCountRunnable = new Runnable() {
        @Override
        public void run() {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            sendOtherPhoneCountDownTimerUtils.start();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };

    private CountDownTimerCallback sendOtherPhoneAuthCodeCountDownCallback = new CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            isOtherPhoneCounting = true;
            Message message = new Message();
            message.what = 1;
            message.obj = millisUntilFinished;
            if (otherPhoneAuthCodeHandler != null) {
                otherPhoneAuthCodeHandler.sendMessage(message);
            }
        }

        @Override
        public void onFinish() {
            isOtherPhoneCounting = false;
            Message message = new Message();
            message.what = 2;
            if (otherPhoneAuthCodeHandler != null) {
                otherPhoneAuthCodeHandler.sendMessage(message);
            }
        }
    };

    public void startOtherPhoneAuthCodeCount() {
        // Guard and submit are the same as startLoginCount.
        if (!isOtherPhoneCounting) {
            isOtherPhoneCounting = true;
            threadPoolExecutor.execute(sendOtherPhoneAuthCodeCountRunnable);
        }
    }

    /**
     * CountDownTimer that forwards onTick and onFinish to a callback. A null callback turns both
     * into no-ops.
     */
    public static class CountDownTimerUtils extends CountDownTimer {

        private CountDownTimerCallback mCountDownTimerCallback;

        public CountDownTimerUtils(long millisInFuture, long countDownInterval, CountDownTimerCallback countDownTimerCallback) {
            super(millisInFuture, countDownInterval);
            this.mCountDownTimerCallback = countDownTimerCallback;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mCountDownTimerCallback != null) {
                mCountDownTimerCallback.onTick(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            if (mCountDownTimerCallback != null) {
                mCountDownTimerCallback.onFinish();
            }
        }
    }

    /**
     * Receives tick and finish events, which this class turns into Handler messages.
     */
    public interface CountDownTimerCallback {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

}
