// Stand-in for Play Games (play-services-games is not served here): a loaded result.
package com.google.android.gms.games;

public class AnnotatedData<T>
{
    private final T data;

    AnnotatedData(T data)
    {
        this.data = data;
    }

    public T get()
    {
        return data;
    }
}
