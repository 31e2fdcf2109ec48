package app.bitmap

import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException

object BlockValidator {
@Throws(DataStoreException::class)
fun validate(blockInfo: DocumentV1.Drawable.BlockProperty) {
    if (blockInfo.points.size < 2) {
        throw DataStoreException(DataStoreError.InvalidValue)
    }
    // 左上右下
    if (blockInfo.points[0].x > blockInfo.points[1].x || blockInfo.points[0].y > blockInfo.points[1].y) {
        throw DataStoreException(DataStoreError.InvalidValue)
    }
}
}
