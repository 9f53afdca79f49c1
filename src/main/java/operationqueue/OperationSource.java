/*
 * Contract for wrapping an operation in an Observable of its results.
 */
package operationqueue;

import io.reactivex.rxjava3.core.Observable;

import si.Operation;

public interface OperationSource {
    Observable createOperation(Operation operation);
}
