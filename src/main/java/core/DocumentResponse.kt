/*
 * Holds a document's file URL and title, the non-error payload of DocumentLoaded.
 */
package core

data class DocumentResponse(val fileUrl: String, val title: String)
