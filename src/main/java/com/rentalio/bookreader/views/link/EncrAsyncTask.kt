/*
 * Decrypts, on a background thread, the files that an unpacked book lists in its encryption.xml,
 * then hands the resolved files to a listener. doInBackground parses the list into _mCollArray and
 * picks full or header handling for each entry through findTypeForValue. It checks each path with
 * requireInBook and calls decryptFilePath or decryptHeaderFilePath, which keep the encrypted copy
 * under an enf_ prefix and write the decrypted bytes under the plain name. Each resolved file is
 * added to extractedFiles, and onPostExecute calls the listener only when that count matches the
 * number of entries.
 */
package com.rentalio.bookreader.views.link

import android.content.Context
import android.os.AsyncTask
import com.rentalio.bookreader.encryption.EncryptionManager
import com.rentalio.commons.datamodel.LinkVO
import com.rentalio.customui.datamodel.EncryptionVO
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Node

class EncrAsyncTask(
    private val context: Context,
    private val mlistner: IencrTaskCompleted,
    private val isbn: String,
    private val objVO: LinkVO
) : AsyncTask<String, Void, String>() {

    /**
     * Holds every file resolved for an entry, whether freshly decrypted or found already
     * decrypted; onPostExecute compares its size with _mCollArray, so each entry adds at most
     * once.
     */
    private var extractedFiles: java.util.ArrayList<File> = java.util.ArrayList<File>()
    /**
     * Assigned at the start of doInBackground; requireInBook and onPostExecute both read it, so
     * neither gives a meaningful result before then.
     */
    private var bookPath: String = ""
    /**
     * Entries parsed from encryption.xml, assigned in doInBackground and read by findTypeForValue
     * and onPostExecute.
     */
    private lateinit var _mCollArray: ArrayList<EncryptionVO>

    override fun doInBackground(vararg params: String?): String? {
        // Only the first parameter is used, as the path of the unpacked book folder.
        bookPath = params[0].toString()
        val encrXMLPath = bookPath + "/"
        _mCollArray = convertNodesFromXml(bookPath + "/encryption.xml")
        if (_mCollArray.size > 0) {
            for (i in _mCollArray.indices) {
                // The type comes from the first entry whose value is a substring of this one,
                // which is this entry itself unless an earlier value is contained in it; any type
                // other than full or header adds nothing, so completion is then never reported.
                val mType = findTypeForValue(_mCollArray[i].getmValue())
                if (mType.equals("full", ignoreCase = true)) {
                    try {
                        val filePath = encrXMLPath + _mCollArray[i].getmValue()
                        // Any file:/ text is dropped before the containment check; a path
                        // resolving outside the book throws, and the catch below skips this entry.
                        val file = requireInBook(File(filePath.replace("file:/", "")))
                        if (file.exists()) {
                            val parentDirName = filePath.replace("file:/", "").split(file.name)[0]
                            // With the plain file present, an existing enf_ sibling means it was
                            // already decrypted before, and the plain file is used as it is.
                            val newfilePath = parentDirName + "enf_" + file.name
                            if (!File(newfilePath).exists()) {
                                val delimiter = file.parent + "/"
                                // Splitting on the parent folder leaves the bare file name at
                                // index 1, e.g. /b/OEBPS/ch1.html split on /b/OEBPS/ gives an
                                // empty string and ch1.html.
                                val array: List<String> = filePath.split(delimiter)
                                if (array.size > 1) {
                                    val isrRenameRequired: Boolean = true
                                    val decryptedFile = decryptFilePath(file.absolutePath, array.get(1), isrRenameRequired)
                                    // deleteOnExit schedules the decrypted plain file for removal
                                    // when the JVM exits normally.
                                    decryptedFile?.deleteOnExit()
                                    if(decryptedFile!=null)
                                        extractedFiles.add(decryptedFile)
                                }
                            } else {
                                extractedFiles.add(file)
                            }

                        } else {
                            // The plain file is missing, so if only the enf_ copy exists it is
                            // decrypted back to the plain name without any rename.
                            val decFilePath = file.parent + "/enf_" + file.name
                            if (File(decFilePath).exists()) {
                                val delimiter = File(decFilePath).parent + "/"
                                val array: List<String> = filePath.split(delimiter)
                                val isrRenameRequired: Boolean = false
                                val decryptedFile = decryptFilePath(File(decFilePath).absolutePath,
                                    array[1], isrRenameRequired)
                                decryptedFile?.deleteOnExit()
                                if(decryptedFile!=null) extractedFiles.add(decryptedFile)
                            }
                        }
                    } catch (e: Exception) {
                        // a file that fails is left out of extractedFiles
                    }

                } else if (mType.equals("header", ignoreCase = true)) {
                    // Header entries pass through the same three cases as full ones, but use
                    // decryptHeaderFilePath and are not marked deleteOnExit.
                    try {

                        val headerFilePath = encrXMLPath + _mCollArray[i].getmValue()
                        val headerfile = requireInBook(File(headerFilePath.replace("file:/", "")))
                        if (headerfile.exists()) {
                            val parentDirName = headerFilePath.replace("file:/", "").split(headerfile.name)[0]
                            val newheaderPath = parentDirName + "enf_" + headerfile.name
                            if (!File(newheaderPath).exists()) {
                                val delimiter = headerfile.parent + "/"
                                val array: List<String> = headerFilePath.split(delimiter)
                                if (array.size > 1) {
                                    val isrRenameRequired: Boolean = true
                                    val decryptedFile = decryptHeaderFilePath(headerfile.absolutePath, array.get(1), isrRenameRequired)
                                    if(decryptedFile!=null) extractedFiles.add(decryptedFile)
                                }
                            }else{
                                extractedFiles.add(headerfile)
                            }

                        } else {
                            val decHeaderFilePath = headerfile.parent + "/enf_" + headerfile.name
                            if (File(decHeaderFilePath).exists()) {
                                val delimiter = File(decHeaderFilePath).parent + "/"
                                val array: List<String> = headerFilePath.split(delimiter)
                                val isrRenameRequired: Boolean = false
                                val decryptedFile = decryptHeaderFilePath(File(decHeaderFilePath).absolutePath,array[1], isrRenameRequired)
                                if(decryptedFile!=null) extractedFiles.add(decryptedFile)
                            }
                        }
                    } catch (e: Exception) {
                        // a file that fails is left out of extractedFiles
                    }

                }
            }
        }
        return bookPath
    }

    /**
     * Runs on the main thread after doInBackground. A failed or unmatched entry leaves
     * extractedFiles shorter, and then the listener is never called; an encryption.xml with no
     * elements gives 0 and 0 and still reports.
     */
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        // only report completion when every listed file was resolved
        if (_mCollArray.size == extractedFiles.size){
            // The listener gets the book's index.html path, the resolved files and the LinkVO
            // passed in at construction.
            mlistner?.onEncrTaskCompleted(
                bookPath + "/index.html",
                extractedFiles,
                objVO
            )
        }
    }


    /**
     * Parses with a namespace-aware DOM builder and passes the root element to createMap; parse
     * errors propagate to the caller.
     */
    fun convertNodesFromXml(xml: String?): ArrayList<EncryptionVO> {
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        val builder = factory.newDocumentBuilder()
        val document = builder.parse(xml)
        val doc = document.documentElement
        return createMap(xml, doc)
    }

    /**
     * Each element child of the root becomes one EncryptionVO, even with no attributes or content.
     * Its type is the text of the first attribute the DOM reports, and its value is the text of
     * its first child node. Text and comment nodes between elements are skipped, so list order
     * follows element order.
     */
    fun createMap(fileName: String?, node: Node): ArrayList<EncryptionVO>  {
        val encryptionVOList = ArrayList<EncryptionVO>()
        val list = node.childNodes

        for (i in 0 until list.length) {
            val childNode = list.item(i)
            if (childNode.nodeType != Node.ELEMENT_NODE) continue
            val encryptionVO = EncryptionVO()
            if (childNode.hasAttributes()) {
                encryptionVO.setmType(childNode.attributes.item(0).textContent)
            }
            if (childNode.firstChild != null) {
                encryptionVO.setmValue(childNode.firstChild.textContent)
            }
            encryptionVOList.add(encryptionVO)
        }
        return encryptionVOList

    }

    /**
     * Reads the whole file at path and decrypts it with a key string of isbn plus the file name
     * without enf_, so enf_ch1.html and ch1.html give the same key. With isrRenameRequired, name
     * is the file's own name: that file is renamed to enf_ plus name, and the decrypted bytes are
     * written anew at path. Without it, path is the enf_ copy and the bytes go to the plain name
     * beside it. Exceptions are printed, and whatever file holds at that point is returned.
     */
    fun decryptFilePath(path: String?, name: String, isrRenameRequired: Boolean): File? {
        var file: File? = null
        try {
            val encryptedFile = File(path)
            val lastIndex = encryptedFile.parent
            val lastFileName = encryptedFile.name
            val bookId = isbn + lastFileName.replace("enf_", "")
            val bytes = ByteArray(encryptedFile.length().toInt())
            val fis = FileInputStream(encryptedFile)
            fis.read(bytes)
            fis.close()

            val decBytes: ByteArray? = EncryptionManager.decrypt(bytes, bookId, 128)

            file = File(path)
            if (file.exists()) {
                val fileFolder = File(lastIndex)
                if (fileFolder.exists() && isrRenameRequired) {
                    val contentFile = File(fileFolder, name)
                    val renamedFile = File(fileFolder, "enf_$name")
                    if (contentFile.exists()) {
                        if (contentFile.renameTo(renamedFile)) {
                            // The rename has moved the encrypted content away, so createNewFile
                            // makes an empty file at path for the decrypted bytes.
                            file.createNewFile()
                            val fileOutputStream = FileOutputStream(file)
                            fileOutputStream.write(decBytes)
                            fileOutputStream.close()
                        }
                    }
                } else {
                    val plainName = lastFileName.replace("enf_", "")
                    val mFullPath = lastIndex + "/" + plainName
                    file = File(mFullPath)
                    file.createNewFile()
                    val fileOutputStream = FileOutputStream(file)
                    fileOutputStream.write(decBytes)
                    fileOutputStream.close()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file
    }

    /**
     * Follows the same key, rename and write steps as decryptFilePath, but the bytes come from
     * EncryptionManager.decryptHeaderToByte, which is given the context and the file's path rather
     * than the bytes read here.
     */
    fun decryptHeaderFilePath(path: String?, name: String, isrRenameRequired: Boolean): File? {
        var headerFile: File? = null
        try {
            val file = File(path)
            val lastIndex = file.parent
            val lastFileName = file.name
            val secreteKey = isbn + lastFileName.replace("enf_", "")
            val bytes = ByteArray(file.length().toInt())
            val fis = FileInputStream(file)
            fis.read(bytes)
            fis.close()
            val headerBytes: ByteArray? = EncryptionManager.decryptHeaderToByte(
                context,
                file.absolutePath,
                secreteKey,
                128
            )
            headerFile = File(path)
            if (headerFile.exists()) {
                val fileFolder = File(lastIndex)
                if (fileFolder.exists() && isrRenameRequired) {
                    val contentFile = File(fileFolder, name)
                    val renamedFile = File(fileFolder, "enf_$name")
                    if (contentFile.exists()) {
                        if (contentFile.renameTo(renamedFile)) {
                            headerFile.createNewFile()
                            val fileOutputStream = FileOutputStream(headerFile)
                            fileOutputStream.write(headerBytes)
                            fileOutputStream.close()
                        }
                    }
                } else {
                    val plainName = lastFileName.replace("enf_", "")
                    val headerFullPath = lastIndex + "/" + plainName
                    headerFile = File(headerFullPath)
                    headerFile.createNewFile()
                    val fileOutputStream = FileOutputStream(headerFile)
                    fileOutputStream.write(headerBytes)
                    fileOutputStream.close()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return headerFile
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first; /b/../etc/x
     * becomes /etc/x and is rejected for book /b. The trailing separator in prefix stops a sibling
     * folder such as /b2 from passing for /b, and the book folder itself is accepted.
     */
    private fun requireInBook(file: File): File {
        val basePath = File(bookPath).canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        val targetPath = file.canonicalPath
        if (targetPath != basePath && !targetPath.startsWith(prefix)) {
            throw IllegalArgumentException("Entry outside book folder: " + file.path)
        }
        return file
    }

    /**
     * A linear scan where the first match wins; it returns an empty string when no entry's value
     * is contained in value.
     */
    private fun findTypeForValue(value: String): String {
        for (i in _mCollArray.indices) {
            if (value.contains(_mCollArray.get(i).getmValue() as CharSequence)) {
                return _mCollArray.get(i).getmType()
            }
        }
        return ""
    }
}
