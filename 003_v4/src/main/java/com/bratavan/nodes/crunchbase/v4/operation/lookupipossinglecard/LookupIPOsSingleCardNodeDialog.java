/*
 * Builds the node's single "Options" tab, a Swing grid form with one row per request parameter
 * plus a result-format chooser. Entity Id and Card Id are always editable, while each optional
 * parameter has a checkbox that enables or greys out its input field. loadSettingsFrom reads
 * stored settings into the shared nodeSettings object, copies them into the widgets and then syncs
 * the enabled states. saveSettingsTo goes the other way: it copies every widget into nodeSettings,
 * validates, and only then writes the result out.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupipossinglecard;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * GUI of the Node.
 */
class LookupIPOsSingleCardNodeDialog extends NodeDialogPane {
    
    /**
     * Staging object between the widgets and the NodeSettings; both load and save pass through it,
     * so its values always reflect the last load or save.
     */
    private final LookupIPOsSingleCardNodeSettings nodeSettings = new LookupIPOsSingleCardNodeSettings();
                
    /*
     * Parameters
     */
    
    
    private JTextField entityId;
    private JTextField cardId;
    private JTextField cardFieldIds;
    /**
     * Each *Enabled checkbox pairs with the field above it: it controls whether the field is
     * editable here, and its stored flag decides whether the model adds that query parameter to
     * the request.
     */
    private JCheckBox cardFieldIdsEnabled;
    private JTextField afterId;
    private JCheckBox afterIdEnabled;
    private JTextField beforeId;
    private JCheckBox beforeIdEnabled;
    private JTextField order;
    private JCheckBox orderEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    
    /*
     * Response mapper
     */
            
    private JComboBox<ResponseMapper> resultFormat;
    
    @SuppressWarnings("unchecked")
    LookupIPOsSingleCardNodeDialog() {
        // The panel is built once at construction, with empty widgets; loadSettingsFrom fills them
        // later.
        addTab("Options", createOptionsPanel());
    }
    
    /**
     * Every row uses three columns: the label at gridx 0, a checkbox or an empty placeholder at
     * gridx 1, and the input at gridx 2. The single constraints object c is reused, so each row
     * resets gridx, weightx, fill and anchor before adding anything.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        
        // Row counter; it is incremented after each parameter so the rows stack top to bottom.
        c.gridy = 0;
        
        // entityId
                
        c.gridx = 0;
        // The label column gets no extra width and is right-aligned, so labels sit flush against
        // the column that follows.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton entityIdLabel = new LabelButton("Entity Id:");
        panel.add(entityIdLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // For required parameters, an empty label fills the checkbox column so the input still
        // lands in column 2 and lines up with the optional rows.
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        // weightx 1 and horizontal fill give all spare width to the input column when the dialog
        // is resized.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // 30 columns sets only the preferred width; the fill above still stretches the field.
        entityId = new JTextField(30);
        panel.add(entityId, c);
                                        
        c.gridy++;
        
        // cardId
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton cardIdLabel = new LabelButton("Card Id:");
        panel.add(cardIdLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cardId = new JTextField(30);
        panel.add(cardId, c);
                                        
        c.gridy++;
        
        // card_field_ids
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton cardFieldIdsLabel = new LabelButton("Card Field Ids:");
        panel.add(cardFieldIdsLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cardFieldIdsEnabled = new JCheckBox();
        // Ticking the checkbox directly re-runs updateComponents so the field's editability
        // follows it at once.
        cardFieldIdsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label also toggles the checkbox. setSelected does not fire action events,
        // so updateComponents has to be called explicitly here.
        cardFieldIdsLabel.addActionListener(e -> {
            cardFieldIdsEnabled.setSelected(!cardFieldIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(cardFieldIdsEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cardFieldIds = new JTextField(30);
        panel.add(cardFieldIds, c);
                                        
        c.gridy++;
        
        // after_id
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton afterIdLabel = new LabelButton("After Id:");
        panel.add(afterIdLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        afterIdEnabled = new JCheckBox();
        afterIdEnabled.addActionListener(e -> updateComponents());
        afterIdLabel.addActionListener(e -> {
            afterIdEnabled.setSelected(!afterIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterIdEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        afterId = new JTextField(30);
        panel.add(afterId, c);
                                        
        c.gridy++;
        
        // before_id
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton beforeIdLabel = new LabelButton("Before Id:");
        panel.add(beforeIdLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        beforeIdEnabled = new JCheckBox();
        beforeIdEnabled.addActionListener(e -> updateComponents());
        beforeIdLabel.addActionListener(e -> {
            beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(beforeIdEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        beforeId = new JTextField(30);
        panel.add(beforeId, c);
                                        
        c.gridy++;
        
        // order
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton orderLabel = new LabelButton("Order:");
        panel.add(orderLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        orderEnabled = new JCheckBox();
        orderEnabled.addActionListener(e -> updateComponents());
        orderLabel.addActionListener(e -> {
            orderEnabled.setSelected(!orderEnabled.isSelected());
            updateComponents();
        });
        panel.add(orderEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        order = new JTextField(30);
        panel.add(order, c);
                                        
        c.gridy++;
        
        // limit
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Default, minimum and maximum come from the settings class, so the spinner cannot hold a
        // value outside that range; the step is 1.
        limit = new JSpinner(new SpinnerNumberModel(
                LookupIPOsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE, 
                LookupIPOsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE, 
                LookupIPOsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE, 
                Integer.valueOf(1)));
        panel.add(limit, c);
                                        
        c.gridy++;
        
        /*
         * resultFormat
         */
                
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Unlike the optional rows, this label has no listener attached.
        panel.add(new LabelButton("Result Format:"), c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the MAPPERS array from the settings class, shown through the mapper's
        // own cell renderer.
        resultFormat = new JComboBox<>(LookupIPOsSingleCardNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        
        return panel;
    }
    
    /**
     * Sets each optional field's editability from its checkbox. It only greys a field out and
     * never clears its text, and the two required fields are not touched.
     */
    private void updateComponents() {
        this.cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
        this.afterId.setEnabled(afterIdEnabled.isSelected());
        this.beforeId.setEnabled(beforeIdEnabled.isSelected());
        this.order.setEnabled(orderEnabled.isSelected());
        this.limit.setEnabled(limitEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Text is copied even from disabled fields, so a value survives being switched off and
        // comes back when its checkbox is ticked again.
        this.nodeSettings.entityId(entityId.getText());
        this.nodeSettings.cardId(cardId.getText());
        this.nodeSettings.cardFieldIds(cardFieldIds.getText());
        this.nodeSettings.cardFieldIdsEnabled(cardFieldIdsEnabled.isSelected());
        this.nodeSettings.afterId(afterId.getText());
        this.nodeSettings.afterIdEnabled(afterIdEnabled.isSelected());
        this.nodeSettings.beforeId(beforeId.getText());
        this.nodeSettings.beforeIdEnabled(beforeIdEnabled.isSelected());
        this.nodeSettings.order(order.getText());
        this.nodeSettings.orderEnabled(orderEnabled.isSelected());
        // The spinner's model was created with Integer values, so getValue returns an Integer and
        // this cast holds.
        this.nodeSettings.limit((Integer) limit.getValue());
        this.nodeSettings.limitEnabled(limitEnabled.isSelected());
        // Only the selected mapper's identifier string is stored, not the mapper object itself.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written. If it throws InvalidSettingsException,
        // saveSettingsTo below is never reached and the dialog's values are not stored.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }
    
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Reads into the shared object first; the lines below then copy from it into the widgets.
        this.nodeSettings.loadSettingsFrom(settings);
        this.entityId.setText(this.nodeSettings.entityId());
        this.cardId.setText(this.nodeSettings.cardId());
        this.cardFieldIds.setText(this.nodeSettings.cardFieldIds());
        this.cardFieldIdsEnabled.setSelected(this.nodeSettings.cardFieldIdsEnabled());
        this.afterId.setText(this.nodeSettings.afterId());
        this.afterIdEnabled.setSelected(this.nodeSettings.afterIdEnabled());
        this.beforeId.setText(this.nodeSettings.beforeId());
        this.beforeIdEnabled.setSelected(this.nodeSettings.beforeIdEnabled());
        this.order.setText(this.nodeSettings.order());
        this.orderEnabled.setSelected(this.nodeSettings.orderEnabled());
        this.limit.setValue(this.nodeSettings.limit());
        this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());
        // The selection is looked up among the combo box entries; if the stored mapper is not
        // among them, the combo box keeps its previous selection.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // This has to run after the checkboxes are set, because setSelected fires no action events
        // and so the fields' enabled states would otherwise be stale.
        updateComponents();
    }
            
}
