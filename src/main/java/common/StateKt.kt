/*
 * Drives a loading state machine for screen data held in State: the starting functions (load,
 * loadData, update, refresh, loadMore, cleanLoad) return the next state paired with either the
 * loader to run or noIo. The matching finishing functions (loadFinished, loadDataFinished,
 * refreshFinished, loadMoreFinished, cleanLoadFinished) fold an Either result back into that
 * state. The Running flags on DataBundle and DataLoadMore act as shared locks, so each start
 * should be followed by its own finish, which clears the flag. Smaller helpers convert Either to
 * State or Update, read values and show a toast for a failure.
 */
package common

import android.view.View
import android.widget.Toast
import com.konektr.android.R
import core.ApiError
import core.Msg

/**
 * Shows a long toast whose text comes from ApiError.getMessage with the view's context; any other
 * error type gets the generic unknown-error string resource.
 */
fun <E> State.Failure<E>.showErrorToast(view: View) {
        Toast.makeText(
            view.context,
            when (this.value) {
                is ApiError -> this.value.getMessage(view.context)
                else -> view.context.getString(R.string.global_unknown_error)
            },
            Toast.LENGTH_LONG
        ).show()
    }

@JvmName("showErrorToastOf")
fun <E> showErrorToast(state: State.Failure<E>, view: View) = state.showErrorToast(view)

/**
 * The safe cast makes Failure, Null and Loading all yield null, and a Value holding null yields
 * null too.
 */
fun <E, V> State<E, V>.getValueOrNull(): V? = (this as? State.Value)?.value

val <E, V> State<E, V>.valueOrNull: V?
    @JvmName("valueOrNullOf") get() = getValueOrNull()

/**
 * A Value holding null is treated like a missing value, so f is not called and the result is null.
 */
fun <E, V, A> State<E, V>.onValue(f: (V) -> A): A? {
    val v = this.getValueOrNull()
    return if (v == null) null else f(v)
}

fun <E, V> Either<E, V>.toState(): State<E, V> = when(this) {
    is Either.Failure -> State.Failure(this.value)
    is Either.Value -> State.Value(this.value)
}

/**
 * A success keeps nothing of its value and maps to NotRunning; only an error survives as
 * Update.Failure.
 */
fun <E, V> Either<E, V>.toUpdate(): Update<E> = when (this) {
    is Either.Failure -> Update.Failure(this.value)
    is Either.Value -> Update.NotRunning
}

/**
 * When data is already shown, a failure is recorded in dataBundle.update and the old data is kept;
 * otherwise the whole state becomes Failure. A success builds a fresh bundle stamped now(),
 * recomputes canLoadMore and offset from the result, and resets loadMore.
 */
fun <E: ApiError, V> State<ApiError, DataLoadMore<V>>.loadDataFinished(result: Either<E, V>, canLoadMore: (V) -> Boolean, offset: (V) -> Long): State<E, DataLoadMore<V>> = when(result) {
    is Either.Failure -> {
        if (this is State.Value) {
            copy(value.copy(dataBundle = value.dataBundle.copy(update = Update.Failure(result.value))))
        } else {
            State.Failure(result.value)
        }
    }
    is Either.Value -> if (this is State.Value) {
        copy(
            value.copy(
                dataBundle = result.value.toBundle(),
                canLoadMore = canLoadMore(result.value),
                offset = offset(result.value),
                loadMore = Update.NotRunning
            )
        )
    } else {
        State.Value(
            DataLoadMore(
                dataBundle = result.value.toBundle(),
                canLoadMore = canLoadMore(result.value),
                offset = offset(result.value),
                loadMore = Update.NotRunning
            )
        )
    }
}

/**
 * A failure over existing data only sets update to Failure. A success over existing data clears
 * both refresh and update and restamps fetchedAt; with no prior Value it builds a new bundle.
 */
fun <E: ApiError, V> State<ApiError, DataBundle<V>>.loadFinished(result: Either<E, V>): State<E, DataBundle<V>> = when(result) {
    is Either.Failure -> if (this is State.Value) {
        copy(value.copy(update = Update.Failure(result.value)))
    } else {
        State.Failure(result.value)
    }
    is Either.Value -> if (this is State.Value) {
        copy(value.copy(update = Update.NotRunning, refresh = Update.NotRunning, fetchedAt = now(), data = result.value))
    } else {
        State.Value(result.value.toBundle())
    }
}

/**
 * The receiver is ignored; the new state depends only on result.
 */
fun <E: ApiError, V> State<ApiError, V>.mapResult(result: Either<E, V>): State<E, V> = when(result) {
    is Either.Failure -> State.Failure(result.value)
    is Either.Value -> State.Value(result.value)
}


/**
 * Wraps any value as a freshly fetched bundle with both flags NotRunning and fetchedAt set to
 * now().
 */
fun <V> V.toBundle() = DataBundle(
    refresh = Update.NotRunning,
    update = Update.NotRunning,
    fetchedAt = now(),
    data = this
)

/**
 * A failure with no Value leaves the state unchanged, so a Loading state stays Loading. A success
 * replaces the state wholesale, which also clears a running update flag.
 */
fun <E: ApiError, V> State<ApiError, DataBundle<V>>.refreshFinished(result: Either<E, V>): State<ApiError, DataBundle<V>> = when(result) {
    is Either.Failure -> if (this is State.Value) {
        copy(value.copy(refresh = Update.Failure(result.value)))
    } else {
        this
    }
    is Either.Value -> State.Value(
        DataBundle(
            refresh = Update.NotRunning,
            update = Update.NotRunning,
            fetchedAt = now(),
            data = result.value
        )
    )
}

/**
 * canLoadMore defaults to true and offset to 0; because result comes last, callers relying on the
 * defaults must pass it by name.
 */
fun <E: ApiError, V> State<ApiError, DataLoadMore<V>>.refreshFinished(
    canLoadMore: (V) -> Boolean = { true },
    offset: (V) -> Long = { 0 },
    result: Either<E, V>
): State<ApiError, DataLoadMore<V>> = when(result) {
    is Either.Failure -> if (this is State.Value) {
        copy(value.copy(dataBundle = value.dataBundle.copy(refresh = Update.Failure(result.value))))
    } else {
        this
    }
    is Either.Value -> State.Value(
        DataLoadMore(
        dataBundle = result.value.toBundle(),
         offset = offset(result.value),
         canLoadMore = canLoadMore(result.value),
         loadMore = Update.NotRunning
        )
    )
}

/**
 * A page is appended only while loadMore is still Running. If the flag was reset in the meantime,
 * the success is dropped and the current value is kept unchanged.
 */
fun <E: ApiError, V> State<ApiError, DataLoadMore<V>>.loadMoreFinished(
    result: Either<E, V>,
    canLoadMore: (V) -> Boolean,
    offset: (V) -> Long,
    append: (V, V) -> V
): State<ApiError, DataLoadMore<V>> = when(result) {
    is Either.Failure -> if (this is State.Value) {
        copy(value.copy(loadMore = Update.Failure(result.value)))
    } else {
        this
    }
    is Either.Value -> if (this is State.Value) {
        copy(
            if (this.value.loadMore == Update.Running) {
                // With offset returning the list size, 20 shown items plus a page of 10 give an
                // offset of 30, while canLoadMore is judged on the 10-item page alone.
                val bundle = append(this.value.dataBundle.data, result.value).toBundle()
                // offset is taken from the combined data, not only from the new page
                this.value.copy(
                    dataBundle = bundle,
                    offset = offset(bundle.data),
                    canLoadMore = canLoadMore(result.value),
                    loadMore = Update.NotRunning
                )
            } else this.value
        )
    } else {
        this
    }
}

/**
 * Going through toBundle resets refresh and update to NotRunning and renews fetchedAt;
 * canLoadMore, offset and loadMore are left as they were.
 */
fun <V> State<ApiError, DataLoadMore<V>>.appendData(data: V, append: (V, V) -> V): State<ApiError, DataLoadMore<V>> = if (this is State.Value) {
    copy(value.copy(dataBundle = append(this.value.dataBundle.data, data).toBundle()))
} else {
    this
}

/**
 * Only Value holds a V, so every other state is returned as it is, cast to the new value type.
 */
fun <E, V, V2> State<E, V>.map(f: (V) -> V2): State<E, V2> = if (this is State.Value) {
    State.Value(f(value))
} else {
    this as State<E, V2>
}

/**
 * Failure and Null move to Loading and run the loader. Loading returns noIo, so no second request
 * starts while one is in flight. A Value defers to updateData with updateIf evaluated on the
 * current value.
 */
fun <A, B> State<A, DataLoadMore<B>>.loadData(updateIf: (DataLoadMore<B>) -> Boolean = { true }, loader: IO<out Msg>): Pair<State<A, DataLoadMore<B>>, IO<Msg>> = when(this) {
    is State.Failure -> State.Loading to loader
    is State.Null -> State.Loading to loader
    is State.Loading -> this to noIo
    is State.Value -> updateData(loader, updateIf(value))
}

fun <A, B> State<A, DataBundle<B>>.load(updateIf: (DataBundle<B>) -> Boolean = { true }, loader: IO<out Msg>): Pair<State<A, DataBundle<B>>, IO<Msg>> = when(this) {
    is State.Failure -> State.Loading to loader
    is State.Null -> State.Loading to loader
    is State.Loading -> this to noIo
    is State.Value -> update(loader, updateIf(value))
}

/**
 * Unlike load, an existing Value is discarded and replaced by Loading; only an in-flight Loading
 * refuses a second request.
 */
fun <A, B> State<A, B>.cleanLoad(loader: IO<out Msg>): Pair<State.Loading, IO<Msg>> = when(this) {
    is State.Failure -> State.Loading to loader
    is State.Null -> State.Loading to loader
    is State.Loading -> this to noIo
    is State.Value -> State.Loading to loader
}

/**
 * Has no receiver, because a clean load replaced any previous state with Loading.
 */
fun <E: ApiError, V> cleanLoadFinished(result: Either<out E, V>) = when(result) {
    is Either.Failure -> State.Failure(result.value)
    is Either.Value -> State.Value(result.value)
}

/**
 * Starts only when neither a refresh nor an update is running and updateIf is true. Marking update
 * Running makes later calls refuse until loadFinished clears the flag.
 */
fun <A, C> State<A, DataBundle<C>>.update(loader: IO<out Msg>, updateIf: Boolean): Pair<State<A, DataBundle<C>>, IO<Msg>> = when(this) {
    is State.Failure -> this to noIo
    is State.Null -> this to noIo
    is State.Loading -> this to noIo
    is State.Value -> if (value.refresh != Update.Running && value.update != Update.Running && updateIf) {
        copy(value.copy(update = Update.Running)) to loader
    } else {
        this to noIo
    }
}

/**
 * Same rule as update, applied to the bundle nested inside DataLoadMore; loadMore being Running
 * does not block it.
 */
fun <A, B> State<A, DataLoadMore<B>>.updateData(loader: IO<out Msg>, updateIf: Boolean): Pair<State<A, DataLoadMore<B>>, IO<Msg>> =
    when (this) {
        is State.Failure -> this to noIo
        is State.Null -> this to noIo
        is State.Loading -> this to noIo
        is State.Value -> if (value.dataBundle.refresh != Update.Running && value.dataBundle.update != Update.Running && updateIf) {
            copy(value.copy(dataBundle = value.dataBundle.copy(update = Update.Running))) to loader
        } else {
            this to noIo
        }
    }

/**
 * Only a running refresh blocks this, so a refresh can start while an update or loadMore is
 * running.
 */
fun <A, B> State<A, DataLoadMore<B>>.refreshData(loader: IO<out Msg>): Pair<State<A, DataLoadMore<B>>, IO<Msg>> =
    when (this) {
        is State.Failure -> this to noIo
        is State.Null -> this to noIo
        is State.Loading -> this to noIo
        is State.Value -> if (value.dataBundle.refresh != Update.Running) {
            copy(value.copy(dataBundle = value.dataBundle.copy(refresh = Update.Running))) to loader
        } else {
            this to noIo
        }
    }


/**
 * Guards only on refresh, so it can overlap a running update.
 */
fun <A, B> State<A, DataBundle<B>>.refresh(loader: IO<out Msg>): Pair<State<A, DataBundle<B>>, IO<Msg>> =
    when (this) {
        is State.Failure -> this to noIo
        is State.Null -> this to noIo
        is State.Loading -> this to noIo
        is State.Value -> if (value.refresh != Update.Running) {
            copy(value.copy(refresh = Update.Running)) to loader
        } else {
            this to noIo
        }
    }


/**
 * The loader receives the current value so it can use its offset. It is refused while loadMore,
 * refresh or update is Running, or when canLoadMore is false.
 */
fun <A, B> State<A, DataLoadMore<B>>.loadMore(loader: (DataLoadMore<B>) -> IO<out Msg>): Pair<State<A, DataLoadMore<B>>, IO<Msg>> =
    when (this) {
        is State.Failure -> this to noIo
        is State.Null -> this to noIo
        is State.Loading -> this to noIo
        is State.Value -> if (value.loadMore != Update.Running && value.dataBundle.refresh != Update.Running && value.dataBundle.update != Update.Running && value.canLoadMore) {
            copy(value.copy(loadMore = Update.Running)) to loader(value)
        } else {
            this to noIo
        }
    }
