/*
 * Base class for a GLES 2.0 shader program that draws into a rectangle placed inside a root view's
 * frame. prepare compiles and links the subclass's vertex and fragment shaders once, then calls
 * onProgramCreated. programDraw does nothing until that succeeds; after that it recomputes the
 * quad vertices from the delegate's frames on every call and then hands over to the subclass's
 * draw. The corners are kept in two direct float buffers: one in triangle-strip order for the fill
 * and one in perimeter order for a border. They are also kept as position and size fields and in
 * the shared Frame that subclasses and callers read. All GLES20 calls here need a current GL
 * context on the calling thread.
 */
package com.android.bc.bcsurface;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

abstract class GLProgram implements IGLProgram
{
    private static final String TAG = "GLProgram";

    /* 【重要属性】 */
    protected int mProgram;
    /**
     * Set only after a program links and onProgramCreated returns; it gates programDraw and stops
     * prepare from building a second program.
     */
    private boolean mIsPrepared;
    /**
     * Optional source of the target and root frames; while it is null, or returns a null frame,
     * the quad keeps its previous vertices.
     */
    private IDelegate mDelegate;

    /* 【曝露属性】 */
    private Frame mFrame;

    /* 【顶点相关属性】 */
    protected FloatBuffer mVerticeBuffer;
    protected FloatBuffer mBorderVerticeBuffer;
    /**
     * Left edge, top edge, width and height of the quad in GL coordinates (-1 to 1), refreshed on
     * every draw for use by subclasses.
     */
    protected float mPosX;
    protected float mPosY;
    protected float mSizW;
    protected float mSizH;

    /**
     * Working copy of the four corners, which starts as the full surface and is rewritten in place
     * by prepareVerticeBuffer.
     */
    private float[] mVertices = {        // Order of coordinates: X, Y
            // Vertices for a triangle strip quad
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    /* 【构造】 */
    protected GLProgram()
    {
        mProgram = 0;
        mIsPrepared = false;
        mDelegate = null;

        // A width and height of 2 span the whole -1..1 range; the first draw replaces this with
        // the computed quad.
        mFrame = new Frame(0.0f, 0.0f, 2.0f, 2.0f);

        mVerticeBuffer = null;
        mBorderVerticeBuffer = null;
        mPosX = 0;
        mPosY = 0;
        mSizW = 2;
        mSizH = 2;
    }

    /* 【实现IGLProgram接口】 */
    public void prepare()
    {
        // Idempotent: once a program has linked, later calls do nothing.
        if (mIsPrepared)
        {
            return;
        }
        mProgram = createProgram();
        // createProgram returns 0 on any failure, which leaves the object unprepared so the next
        // prepare call retries from scratch.
        if (mProgram > 0)
        {
            onProgramCreated();
            mIsPrepared = true;
        }
    }

    public boolean isPrepared()
    {
        return mIsPrepared;
    }

    public void programDraw()
    {
        if (!mIsPrepared)
        {
            return;
        }

        // Vertices are recomputed before every draw, so a move or resize reported by the delegate
        // shows up on the next frame.
        prepareVerticeBuffer();
        try
        {
            // Exceptions from the subclass's draw are printed and swallowed rather than passed to
            // the caller.
            draw();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public Frame getProgramFrame()
    {
        return mFrame;
    }

    /* 【代理】 */
    void setDelegate(IDelegate delegate)
    {
        mDelegate = delegate;
    }

    @Override
    public IDelegate getDelegate()
    {
        return mDelegate;
    }

    /**
     * 重新计算View的顶点
     */
    private void prepareVerticeBuffer()
    {
        // 若实现了代理，应先取得ivFrame(目标位置)和rootFrame(根View)，顶点应该根据这两个属性计算生成。
        IDelegate delegate = getDelegate();
        if (delegate != null)
        {
            Frame rootFrame = delegate.getRootFrame();
            Frame ivFrame = delegate.getFrameInRoot();
            // Both frames are needed; if either is missing, the previous vertices are reused.
            if (rootFrame != null && ivFrame != null)
            {
                // ivFrame在[上下左右都是0, 上下左右都是rootWidth]的坐标系
                // mVertice在[上下左右都是-1, 上下左右都是1]的坐标系
                // GLSurface的坐标范围是-1到1，对应的坐标需要转换
                float frameSizeX = ivFrame.origin.x / rootFrame.size.width * 2;
                // Each value is divided by the root size and doubled, turning view units into GL
                // units. For example, a root of 1000x500 with ivFrame origin (250, 0) and size
                // 500x250 gives x 0.5, y 0, width 1.0 and height 1.0.
                float frameSizeY = ivFrame.origin.y / rootFrame.size.height * 2;
                float frameSizeWidth = ivFrame.size.width / rootFrame.size.width * 2;
                float frameSizeHeight = ivFrame.size.height / rootFrame.size.height * 2;

                {
                    // GL y grows upward while view y grows downward, so y is measured down from 1.
                    // With the numbers above, the corners become (-0.5, 0), (0.5, 0), (-0.5, 1),
                    // (0.5, 1) in strip order: bottom-left, bottom-right, top-left, top-right.
                    mVertices[0] = -1 + frameSizeX;
                    mVertices[1] = 1 - frameSizeY - frameSizeHeight;
                    mVertices[2] = -1 + frameSizeX + frameSizeWidth;
                    mVertices[3] = 1 - frameSizeY - frameSizeHeight;
                    mVertices[4] = -1 + frameSizeX;
                    mVertices[5] = 1 - frameSizeY;
                    mVertices[6] = -1 + frameSizeX + frameSizeWidth;
                    mVertices[7] = 1 - frameSizeY;
                }
            }
        }

        /* 更新拉伸的顶点Buffer */
        if (mVerticeBuffer == null)
        {
            // Eight floats at 4 bytes each need 32 bytes. GLES20 reads vertex data from direct,
            // native-order buffers; the buffer is allocated once and reused.
            ByteBuffer bb = ByteBuffer.allocateDirect(mVertices.length * 4);
            bb.order(ByteOrder.nativeOrder());      // use the device hardware's native byte order
            mVerticeBuffer = bb.asFloatBuffer();    // create a floating point buffer from the ByteBuffer
        }
        mVerticeBuffer.put(mVertices);              // add the coordinates to the FloatBuffer position
        // Rewinding makes the buffer readable from the first coordinate, and it lets the next
        // draw's put overwrite from position 0.
        mVerticeBuffer.position(0);                 // set the buffer to read the first coordinate
        // Position is the top-left corner; size is right minus left and top minus bottom. With the
        // example above, that gives position (-0.5, 1) and size (1, 1).
        mPosX = mVertices[4];
        mPosY = mVertices[5];
        mSizW = mVertices[2] - mVertices[0];
        mSizH = mVertices[5] - mVertices[1];
        mFrame.set(mPosX, mPosY, mSizW, mSizH);

        /* 更新边框的顶点Buffer */
        if (mBorderVerticeBuffer == null)
        {
            ByteBuffer bb = ByteBuffer.allocateDirect(mVertices.length * 4);
            bb.order(ByteOrder.nativeOrder());              // use the device hardware's native byte order
            mBorderVerticeBuffer = bb.asFloatBuffer();      // create a floating point buffer from the ByteBuffer
        }
        // Swaps the last two corners so the border buffer runs bottom-left, bottom-right,
        // top-right, top-left, walking the perimeter in turn instead of the strip's zig-zag; the
        // swap is done on mVertices itself after the fill buffer was written.
        float temp = mVertices[6];
        mVertices[6] = mVertices[4];
        mVertices[4] = temp;
        temp = mVertices[7];
        mVertices[7] = mVertices[5];
        mVertices[5] = temp;

        mBorderVerticeBuffer.put(mVertices);        // add the coordinates to the FloatBuffer
        mBorderVerticeBuffer.position(0);           // set the buffer to read the first coordinate
    }

    /**
     * Creates a new program from the supplied vertex and pixel shaders.
     */
    public int createProgram()
    {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, getVertexShader()); // 1. 编译2个shader
        // Each failure path deletes every GL object created so far and returns 0, which prepare
        // treats as not ready.
        if (vertexShader == 0) return 0;
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        if (pixelShader == 0)
        {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();             // 2. 创建渲染程序，然后将2个shader附着到程序中
        if (program == 0)
        {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(pixelShader);
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        // checkGlError throws a RuntimeException on a pending GL error; neither this method nor
        // prepare catches it.
        checkGlError("glAttachShader vertexShader " + getVertexShader());
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader pixelShader " + getFragmentShader());

        GLES20.glLinkProgram(program);                      // 3. 链接到OpenGL ES环境

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A failed link is logged with its status value, and the two shaders and the program are
        // all released.
        if (linkStatus[0] != GLES20.GL_TRUE)
        {
            Log.e(TAG, "(createProgram) --- link status: " + linkStatus[0]);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(pixelShader);
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Compiles the provided shader source.
     *
     * @return A handle to the shader, or 0 on failure.
     */
    private int loadShader(int type, String shaderCode)
    {
        // Returns 0 both when the shader object cannot be created and when compilation fails; only
        // in the latter case is the failing source logged.
        int shaderHandle = GLES20.glCreateShader(type);
        if (shaderHandle == 0)
        {
            Log.e(TAG, "(loadShader) --- glCreateShader error");
            return 0;
        }

        GLES20.glShaderSource(shaderHandle, shaderCode);

        GLES20.glCompileShader(shaderHandle);                   // 然后编译

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The status is 0 (GL_FALSE) on failure; the shader is deleted before returning so no
        // handle is left behind.
        if (compiled[0] == 0)
        {
            GLES20.glDeleteShader(shaderHandle);
            Log.e(TAG, "(loadShader) --- glCompileShader error: " + shaderCode);
            return 0;
        }

        return shaderHandle;
    }

    protected void checkGlError(String glOperation)
    {
        int error;
        // The first pending error aborts with a RuntimeException naming the operation; with no
        // error the method returns normally.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
        {
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }

    /* 【子类必须实现的方法】 */
    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();

    /**
     * Called once, right after a successful link and before mIsPrepared is set, with mProgram
     * already holding the new handle.
     */
    protected abstract void onProgramCreated();

    /**
     * 由外部调用的绘制（具体绘制是由子类实现），请注意子类独有的属性需要使用的时候的传值
     */
    protected abstract void draw();
}
