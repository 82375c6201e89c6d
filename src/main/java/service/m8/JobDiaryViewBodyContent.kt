/*
 * Builds the job diary list, turning each entry of the view model's diaryItems into one row chosen
 * by the entry's runtime type and its eventType string. Entries that cast to dboItem become
 * NavigationLinks: a summary row as the label, and a form, note editor, gallery, player or file
 * view as the destination. Entries that cast to BasicItem become plain JobDiaryItemView rows.
 * Every row takes its subtitle from the owning view's getSubtitle. A failed cast, or a dboItem
 * eventType that no branch matches, leaves that row empty instead of failing.
 */
package service.m8

import androidx.compose.runtime.Composable
import service.m8.data.Attachment
import service.m8.data.FormResponse
import service.m8.data.Note
import skip.lib.Array
import skip.lib.sref
import skip.ui.ComposeBuilder
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.ForEach
import skip.ui.List
import skip.ui.NavigationLink
import skip.ui.linvokeComposable

/**
 * Holds only the owning view, and reads its model.diaryItems and getSubtitle during composition.
 */
internal class JobDiaryViewBodyContent(private val view: JobDiaryView) {
    @Composable
    operator fun invoke(composectx: ComposeContext): ComposeResult {
        List {
            ComposeBuilder { composectx ->
                ForEach(view.model.diaryItems) { item ->
                    ComposeBuilder { composectx ->
                        linvokeComposable l@{
                            // Database-backed entries open a detail view; other entries show a plain row.
                            val dboItem = item as? dboItem
                            if (dboItem != null) {
                                if (item.eventType == "form_response") {
                                    // The whole payload is cast to a form-response array. If the
                                    // cast gives null, return@l null ends this row's content, so
                                    // nothing is drawn for it.
                                    val formResponse = (dboItem.item as? Array<FormResponse>).sref() ?: return@l null
                                    // Only the first form response is shown. An empty array leaves
                                    // the detail screen blank, because first is then null.
                                    NavigationLink(destination = {
                                        ComposeBuilder { composectx ->
                                            formResponse.first ?.let { rec ->
                                                    FormResponseView(formResponse = rec).Compose(composectx)
                                                }
                                            
                                            ComposeResult.ok
                                        }
                                    }, label = {
                                        ComposeBuilder { composectx ->
                                            JobDiaryItemView(heading = dboItem.heading, subtitle = view.getSubtitle(dboItem), content = dboItem.content, iconName = dboItem.iconName).Compose(composectx)
                                            ComposeResult.ok
                                        }
                                    }).Compose(composectx)
                                } else if (item.eventType == "note") {
                                    // Unlike the form branch, a note row takes only the first
                                    // element of the payload. A missing element or one that is not
                                    // a Note drops the row.
                                    val note = dboItem.item.first as? Note ?: return@l null
                                    // The label shows note.note rather than dboItem.content, which
                                    // is the same text the editor starts from as its placeholder.
                                    NavigationLink(destination = {
                                            ComposeBuilder { composectx ->
                                                TextEditView(placeHolder = note.note, title = "Edit Note", onSave = l@{ savedText: String ->
                                                    note.note = savedText
                                                    // The edited text is written into the Note before
                                                    // commit runs, so the commit stores the new text.
                                                    note.commit()
                                                }).Compose(composectx)
                                                ComposeResult.ok
                                            }
                                        }, label = {
                                            ComposeBuilder { composectx ->
                                                JobDiaryItemView(heading = dboItem.heading, subtitle = view.getSubtitle(dboItem), content = note.note, iconName = dboItem.iconName).Compose(composectx)
                                                ComposeResult.ok
                                            }
                                        }).Compose(composectx)
                                } else if (item.eventType == "attachment" || item.eventType == "photo" || item.eventType == "video" || item.eventType == "pdf") {
                                    // All four media event types share this branch. A payload that
                                    // is not an attachment array drops the row.
                                    val attachments = (dboItem.item as? Array<Attachment>).sref() ?: return@l null
                                    // The identity compactMap keeps only the non-null local file
                                    // URLs, which feed the photo-group thumbnails.
                                    val imageUrls = dboItem.localFileURL.compactMap { url ->
                                        url
                                    }
                                    // The destination depends on eventType: photo opens the
                                    // gallery, while video and pdf show only the first attachment.
                                    // A pdf entry with two attachments therefore opens a FileView
                                    // of the first one. The type "attachment" matches none of
                                    // these branches, so its link opens an empty screen.
                                    NavigationLink(destination = {
                                            ComposeBuilder { composectx ->
                                                if (dboItem.eventType == "photo") {
                                                    // The gallery receives every attachment and always
                                                    // starts at index 0.
                                                    ImageGalleryView(attachments = attachments, selectedIndex = 0).Compose(composectx)
                                                } else if (dboItem.eventType == "video") {
                                                    attachments.first ?.let { rec ->
                                                            PlayerView(rec).Compose(composectx)
                                                        }
                                                    
                                                } else if (dboItem.eventType == "pdf") {
                                                    attachments.first ?.let { rec ->
                                                            FileView(rec).Compose(composectx)
                                                        }
                                                    
                                                }
                                                ComposeResult.ok
                                            }
                                        }, label = {
                                            ComposeBuilder { composectx ->
                                                if (dboItem.eventType == "photo" || dboItem.eventType == "video") {
                                                    // Photo and video rows show thumbnails built from
                                                    // imageUrls. Pdf and attachment rows fall back to
                                                    // the text row with dboItem.content.
                                                    JobDiaryPhotoGroupItemView(heading = dboItem.heading, subtitle = view.getSubtitle(dboItem), urls = imageUrls, iconName = dboItem.iconName).Compose(composectx)
                                                } else {
                                                    JobDiaryItemView(heading = dboItem.heading, subtitle = view.getSubtitle(dboItem), content = dboItem.content, iconName = dboItem.iconName).Compose(composectx)
                                                }
                                                ComposeResult.ok
                                            }
                                        }).Compose(composectx)
                                } else {
                                    // A dboItem whose eventType matches none of the branches above
                                    // composes nothing.
                                    Unit
                                }
                            } else {
                                // Any entry that is neither a dboItem nor a BasicItem yields an
                                // empty row.
                                val basicItem = item as? BasicItem ?: return@l null
                                JobDiaryItemView(heading = basicItem.heading, subtitle = view.getSubtitle(basicItem), content = basicItem.content, iconName = basicItem.iconName).Compose(composectx)
                            }
                        }
                        ComposeResult.ok
                    }
                }.Compose(composectx)
                ComposeResult.ok
            }
        }.Compose(composectx)
        return ComposeResult.ok
    }
}
