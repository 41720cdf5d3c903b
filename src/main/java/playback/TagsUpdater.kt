/*
 * Refills the view model's tags list in place with the latest tags, keeping the same list object.
 */
package playback

import com.example.voicerecorder.models.TagModel

class TagsUpdater(private val viewModel : AudioPlayViewModel ) : (List<TagModel>) -> Unit{
    override fun invoke(items: List<TagModel>) {
        viewModel.tags.clear()
        viewModel.tags.addAll(items)
    }
}
