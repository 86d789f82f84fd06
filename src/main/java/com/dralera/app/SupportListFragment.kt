package com.dralera.app

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralera.app.databinding.FragmentSupportListBinding
import com.dralera.app.databinding.ItemSupportTicketBinding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query

/**
 * Support home: the live chat card and the signed-in user's tickets, newest activity first.
 */
class SupportListFragment : Fragment() {

    private var _binding: FragmentSupportListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private var ticketsListener: ListenerRegistration? = null
    private val ticketsAdapter = TicketAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSupportListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnStartChat.setOnClickListener { (activity as SupportActivity).showCreateTicketDialog() }
        // The list sits inside the ScrollView, so it lays out all rows and leaves scrolling to it.
        binding.recyclerTickets.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerTickets.isNestedScrollingEnabled = false
        binding.recyclerTickets.adapter = ticketsAdapter
        loadTickets()
    }

    private fun loadTickets() {
        // A signed-out user has no tickets to list.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: run {
            showTickets(emptyList())
            return
        }
        // The listener keeps the list current, so a ticket bumped by a new message moves up.
        ticketsListener = FirebaseFirestore.getInstance().collection("support_tickets")
            .whereEqualTo("userId", uid)
            .orderBy("updatedAt", Query.Direction.DESCENDING)
            .addSnapshotListener { snap, e ->
                if (e != null) {
                    Log.e("SupportList", "Tickets listener failed", e)
                    return@addSnapshotListener
                }
                if (_binding == null) return@addSnapshotListener
                showTickets(snap?.documents ?: emptyList())
            }
    }

    private fun showTickets(tickets: List<DocumentSnapshot>) {
        ticketsAdapter.submit(tickets)
        binding.tvNoConversations.visibility = if (tickets.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        // Detached before the binding is cleared so no snapshot callback reaches a destroyed view.
        ticketsListener?.remove()
        ticketsListener = null
        super.onDestroyView()
        _binding = null
    }

    private inner class TicketAdapter : RecyclerView.Adapter<TicketAdapter.Holder>() {
        private var tickets: List<DocumentSnapshot> = emptyList()

        inner class Holder(val binding: ItemSupportTicketBinding) : RecyclerView.ViewHolder(binding.root)

        fun submit(list: List<DocumentSnapshot>) {
            tickets = list
            notifyDataSetChanged()
        }

        override fun getItemCount() = tickets.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemSupportTicketBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val ticket = tickets[position]
            holder.binding.tvSubject.text = ticket.getString("subject") ?: ""
            holder.binding.tvStatus.text = ticket.getString("status") ?: ""
            holder.binding.root.setOnClickListener { (activity as SupportActivity).openChat(ticket.id) }
        }
    }
}
