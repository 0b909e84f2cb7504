package R

import androidx.fragment.app.Fragment

/** A node of the image loader's request-manager tree (app.core.Dispatcher kind 15). */
interface RequestManagerTreeNode

/** The headless fragment that holds an image request manager. */
class RequestManagerFragment : Fragment()
