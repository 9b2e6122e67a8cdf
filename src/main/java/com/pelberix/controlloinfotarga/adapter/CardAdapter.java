/*
 * Drives a RecyclerView of vehicle cards built from ListItem objects. onCreateViewHolder and
 * onBindViewHolder only delegate, to createCardViewHolder, which inflates card_view_row, and to
 * bindCardViewHolder, which copies each item's values into the cached views and hides table rows
 * that end up empty. The adapter keeps the list it is given by reference, and addItem and
 * removeItem change that list directly. Share and delete taps go from the holder to one static
 * OnItemClickListener, which receives the row's current position and the tapped view.
 */
package com.pelberix.controlloinfotarga.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelberix.controlloinfotarga.R;
import com.pelberix.controlloinfotarga.model.ListItem;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    private ArrayList<ListItem> items;
    /**
     * Static, so every CardAdapter instance and every holder share one listener, and the last
     * setOnItemClickListener call applies to all of them. CardViewHolder reaches it without an
     * adapter reference because it is a static nested class.
     */
    private static OnItemClickListener clickListener;

    public CardAdapter(ArrayList<ListItem> items) {
        this.items = items;
    }


    /**
     * Looks up every child view once when the holder is created, so binding a recycled holder
     * needs no findViewById calls. The holder also registers itself as the click handler for its
     * two action views.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * shareButton and deleteButton are plain TextViews acting as buttons; only these two get
         * click handling.
         */
        TextView plateView, insuranceView, theftView, taxView, brandView, modelView, cylinderView, fuelView,
                registrationView, powerKwView, horsepowerView, fiscalHorsepowerView, euroClassView, ownershipView, chassisView, newDriversView,
                otherInfoView, tareView, seatsView, valueView,
                shareButton, deleteButton;

        LinearLayout dataLayout;
        /**
         * bindCardViewHolder shows or hides these rows; row6Layout and row7Layout both follow the
         * same check on powerKwView.
         */
        TableRow row1Layout,row2Layout, row3Layout, row4Layout, row5Layout, row6Layout, row7Layout, row8Layout,
                row9Layout, row10Layout,row11Layout,row12Layout,row13Layout, row14Layout, row15Layout, row16Layout;

        public CardViewHolder(View view) {
            super(view);
            this.plateView = (TextView) view.findViewById(R.id.targa);

            this.insuranceView = (TextView) view.findViewById(R.id.ass);
            this.theftView = (TextView) view.findViewById(R.id.fur);
            this.taxView = (TextView) view.findViewById(R.id.bollo);


            this.brandView = (TextView) view.findViewById(R.id.mar);
            this.modelView = (TextView) view.findViewById(R.id.mod);
            this.cylinderView = (TextView) view.findViewById(R.id.cil);
            this.fuelView = (TextView) view.findViewById(R.id.ali);
            this.registrationView = (TextView) view.findViewById(R.id.imm);
            this.powerKwView = (TextView) view.findViewById(R.id.kw);
            this.horsepowerView = (TextView) view.findViewById(R.id.cav);
            this.fiscalHorsepowerView = (TextView) view.findViewById(R.id.cavF);
            this.euroClassView = (TextView) view.findViewById(R.id.eur);
            this.ownershipView = (TextView) view.findViewById(R.id.prop);
            this.chassisView = (TextView) view.findViewById(R.id.tela);
            this.newDriversView = (TextView) view.findViewById(R.id.neop);
            this.otherInfoView = (TextView) view.findViewById(R.id.altreInfo);
            this.tareView = (TextView) view.findViewById(R.id.tara);
            this.seatsView = (TextView) view.findViewById(R.id.posti);
            this.valueView = (TextView) view.findViewById(R.id.valore);
            this.shareButton = (TextView) view.findViewById(R.id.condividi);
            this.deleteButton = (TextView) view.findViewById(R.id.elimina);
            this.dataLayout = (LinearLayout) view.findViewById(R.id.dati);
            this.row1Layout = (TableRow) view.findViewById(R.id.row1);
            this.row2Layout = (TableRow) view.findViewById(R.id.row2);
            this.row3Layout = (TableRow) view.findViewById(R.id.row3);
            this.row4Layout = (TableRow) view.findViewById(R.id.row4);
            this.row5Layout = (TableRow) view.findViewById(R.id.row5);
            this.row6Layout = (TableRow) view.findViewById(R.id.row6);
            this.row7Layout = (TableRow) view.findViewById(R.id.row7);
            this.row8Layout = (TableRow) view.findViewById(R.id.row8);
            this.row9Layout = (TableRow) view.findViewById(R.id.row9);
            this.row10Layout = (TableRow) view.findViewById(R.id.row10);
            this.row11Layout = (TableRow) view.findViewById(R.id.row11);
            this.row12Layout = (TableRow) view.findViewById(R.id.row12);
            this.row13Layout = (TableRow) view.findViewById(R.id.row13);
            this.row14Layout = (TableRow) view.findViewById(R.id.row14);
            this.row15Layout = (TableRow) view.findViewById(R.id.row15);
            this.row16Layout = (TableRow) view.findViewById(R.id.row16);

            // Both actions reach the same onClick, so the listener must tell share from delete by
            // the View it receives.
            shareButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, which stays correct after
            // addItem shifts rows without rebinding them. setOnItemClickListener must have been
            // called before any tap, because the listener is called without a check.
            clickListener.onItemClick(getAdapterPosition(), view);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params in the XML are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_row, parent, false);
        CardViewHolder viewHolder = new CardViewHolder(view);
        return viewHolder;
    }

    /**
     * Binding happens in two passes: first every text is set from the item, then each row's
     * visibility is decided by reading that text back from its view.
     */
    public void bindCardViewHolder(CardViewHolder holder, int position) {
        holder.plateView.setText(items.get(position).getPlate());

        // Each status (insurance, theft, road tax) gets its text, color and left icon from the
        // item; passing null for the other three sides clears any drawable a recycled holder had
        // there.
        holder.insuranceView.setText(items.get(position).getInsuranceText());
        holder.insuranceView.setTextColor(items.get(position).getInsuranceColor());
        holder.insuranceView.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getInsuranceIcon(), null, null, null);

        holder.theftView.setText(items.get(position).getTheftText());
        holder.theftView.setTextColor(items.get(position).getTheftColor());
        holder.theftView.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getTheftIcon(), null, null, null);

        holder.taxView.setText(items.get(position).getRoadTaxText());
        holder.taxView.setTextColor(items.get(position).getRoadTaxColor());
        holder.taxView.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getRoadTaxIcon(), null, null, null);

        // These values are copied as they are; whether they are empty is what the visibility
        // checks below depend on.
        holder.brandView.setText(items.get(position).getBrand());
        holder.modelView.setText(items.get(position).getModel());
        holder.cylinderView.setText(items.get(position).getDisplacement());
        holder.fuelView.setText(items.get(position).getFuelType());
        holder.registrationView.setText(items.get(position).getRegistrationDate());
        holder.powerKwView.setText(items.get(position).getPowerKw());
        holder.horsepowerView.setText(items.get(position).getHorsepower());
        holder.euroClassView.setText(items.get(position).getEuroClass());
        holder.ownershipView.setText(items.get(position).getOwner());
        holder.chassisView.setText(items.get(position).getChassisNumber());
        holder.newDriversView.setText(items.get(position).getNewDrivers());
        holder.otherInfoView.setText(items.get(position).getOtherInfo());
        holder.tareView.setText(items.get(position).getTareWeight());
        holder.seatsView.setText(items.get(position).getSeats());
        holder.valueView.setText(items.get(position).getMarketValue());
        holder.fiscalHorsepowerView.setText(items.get(position).getFiscalHorsepower());


        // Each flag records whether its row has content. There is no flag7 because row7 follows
        // flag6.
        Boolean flag1 = true;
        Boolean flag2 = true;
        Boolean flag3 = true;
        Boolean flag4 = true;
        Boolean flag5 = true;
        Boolean flag6 = true;
        Boolean flag8 = true;
        Boolean flag9 = true;
        Boolean flag10 = true;
        Boolean flag11 = true;
        Boolean flag12 = true;
        Boolean flag13 = true;
        Boolean flag14 = true;
        Boolean flag15 = true;
        Boolean flag16 = true;
        // Both branches set visibility because holders are reused. A row hidden for one item would
        // stay hidden when the holder is bound to an item that has that value.
        if(holder.brandView.getText().length()==0){
            flag1 = false;
            holder.row1Layout.setVisibility(View.GONE);
        }
        else{
            holder.row1Layout.setVisibility(View.VISIBLE);
        }

        if(holder.modelView.getText().length()==0){
            flag2 = false;
            holder.row2Layout.setVisibility(View.GONE);
        }
        else{
            holder.row2Layout.setVisibility(View.VISIBLE);
        }

        if(holder.cylinderView.getText().length()==0){
            flag3 = false;
            holder.row3Layout.setVisibility(View.GONE);
        }
        else{
            holder.row3Layout.setVisibility(View.VISIBLE);
        }

        if(holder.fuelView.getText().length()==0){
            flag4 = false;
            holder.row4Layout.setVisibility(View.GONE);
        }
        else{
            holder.row4Layout.setVisibility(View.VISIBLE);
        }

        if(holder.registrationView.getText().length()==0){
            flag5 = false;
            holder.row5Layout.setVisibility(View.GONE);
        }
        else{
            holder.row5Layout.setVisibility(View.VISIBLE);
        }

        // One check drives two rows. horsepowerView's own text is never tested, so row7 is shown
        // or hidden only according to powerKwView.
        if(holder.powerKwView.getText().length()==0){
            flag6 = false;
            holder.row6Layout.setVisibility(View.GONE);
            holder.row7Layout.setVisibility(View.GONE);
        }
        else{
            holder.row6Layout.setVisibility(View.VISIBLE);
            holder.row7Layout.setVisibility(View.VISIBLE);
        }

        if(holder.euroClassView.getText().length()==0){
            flag8 = false;
            holder.row8Layout.setVisibility(View.GONE);
        }
        else{
            holder.row8Layout.setVisibility(View.VISIBLE);
        }

        if(holder.ownershipView.getText().length()==0){
            flag9 = false;
            holder.row9Layout.setVisibility(View.GONE);
        }
        else{
            holder.row9Layout.setVisibility(View.VISIBLE);
        }

        if(holder.newDriversView.getText().length()==0){
            flag10 = false;
            holder.row10Layout.setVisibility(View.GONE);
        }
        else{
            holder.row10Layout.setVisibility(View.VISIBLE);
        }

        if(holder.chassisView.getText().length()==0){
            flag11 = false;
            holder.row11Layout.setVisibility(View.GONE);
        }
        else{
            holder.row11Layout.setVisibility(View.VISIBLE);
        }

        if(holder.otherInfoView.getText().length()==0){
            flag12 = false;
            holder.row12Layout.setVisibility(View.GONE);
        }
        else{
            holder.row12Layout.setVisibility(View.VISIBLE);
        }

        if(holder.seatsView.getText().length()==0){
            flag13 = false;
            holder.row13Layout.setVisibility(View.GONE);
        }
        else{
            holder.row13Layout.setVisibility(View.VISIBLE);
        }

        if(holder.tareView.getText().length()==0){
            flag14 = false;
            holder.row14Layout.setVisibility(View.GONE);
        }
        else{
            holder.row14Layout.setVisibility(View.VISIBLE);
        }

        if(holder.valueView.getText().length()==0){
            flag15 = false;
            holder.row15Layout.setVisibility(View.GONE);
        }
        else{
            holder.row15Layout.setVisibility(View.VISIBLE);
        }

        if(holder.fiscalHorsepowerView.getText().length()==0){
            flag16 = false;
            holder.row16Layout.setVisibility(View.GONE);
        }
        else{
            holder.row16Layout.setVisibility(View.VISIBLE);
        }

        // dataLayout is hidden only when all fifteen checks found empty text. For example, an item
        // whose only non-empty value is fiscal horsepower leaves flag16 true, so dataLayout stays
        // visible and shows just row16.
        if(!flag1 && !flag2 && !flag3 && !flag4 && !flag5 && !flag6 && !flag8 && !flag9 && !flag10
                && !flag11 && !flag12 && !flag13 && !flag14 && !flag15 && !flag16){
            holder.dataLayout.setVisibility(View.GONE);
        }
        else{
            holder.dataLayout.setVisibility(View.VISIBLE);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        // Assigns the static field, so the listener is replaced for every adapter instance, not
        // just this one.
        CardAdapter.clickListener = clickListener;
    }

    /**
     * Inserts at index 0, so the newest item appears at the top. notifyItemInserted(0) binds only
     * the new row, and the existing rows move down one place without being rebound.
     */
    public void addItem(ListItem item){
        items.add(0, item);
        notifyItemInserted(0);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCardViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(CardViewHolder cardViewHolder, int i) {
        bindCardViewHolder(cardViewHolder, i);
    }

    /**
     * An out-of-range position makes ArrayList.remove throw; the catch logs it, and the list and
     * the view stay unchanged.
     */
    public void removeItem(int position) {
        try {
            items.remove(position);
            notifyItemRemoved(position);
            // Asks for rows from the removed position onward to be rebound, so the rows that moved
            // up are refreshed.
            notifyItemRangeChanged(position, items.size());
        }
        catch (Exception e){
            Log.e("CardAdapter", "Errore rimozione");
        }
    }

    public ListItem getItem(int position){
        // No bounds check here, so an out-of-range position throws IndexOutOfBoundsException.
        return items.get(position);
    }

}
