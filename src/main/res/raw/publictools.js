/* 通用工具 */
function findFirst(array, test) {
    for (var i = 0; array && i < array.length; i++) {
        if (test(array[i])) {
            return array[i];
        }
    }
    return null;
}

function arrayContains(array, value) {
    return findFirst(array, function (item) {
        return String(item) === String(value);
    }) !== null;
}

function toJsonString(value) {
    return value == null ? "{}" : JSON.stringify(value);
}
