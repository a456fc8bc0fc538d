/*
 * Builds the single "Options" tab of the node's configuration dialog and moves its values to and
 * from the node settings. The entity id, card id and result format rows are always editable. Every
 * other row has a check box, and updateComponents enables the row's input only while that box is
 * ticked. saveSettingsTo copies every widget into the shared nodeSettings object, validates it and
 * writes it. loadSettingsFrom does the reverse and then refreshes the enabled states. The widgets
 * are created in createOptionsPanel, which the constructor runs, so they exist before the
 * framework calls load or save.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaddressssinglecard;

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
 * <code>NodeDialog</code> for the "LookupAddresssSingleCard" Node.
 * Look up single card for a address.
 *
 */
class LookupAddresssSingleCardNodeDialog extends NodeDialogPane {

    LookupAddresssSingleCardNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one row per parameter in a three-column grid: column 0 holds the right-aligned
     * label, column 1 holds a check box or an empty placeholder, and column 2 holds the input,
     * which takes all extra width. A single GridBagConstraints object is reused and changed by
     * each block. Each block therefore resets gridx, weightx, fill and anchor at its start,
     * because the block before it left them at HORIZONTAL and 1.0.
     */
    private Component createOptionsPanel() {
        
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // Rows start at y 0, and each block increments gridy at its end, so the rows stack in the
        // order the blocks appear.
        c.gridy = 0;
        
                {
            final LabelButton l1 = new LabelButton("Entity Id:");

            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(l1, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // The empty label fills column 1 so that this required field lines up with the rows
            // that have a check box in that column.
            final JLabel l2 = new JLabel("");
            panel.add(l2, c);

            c.gridx++;
            // Only the input column gets weight 1.0. The extra dialog width goes there, and the
            // label and check box keep their preferred size.
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            entityId = new JTextField(30);
            panel.add(entityId, c);
        
            c.gridy++;
        }
                
                {
            final LabelButton l1 = new LabelButton("Card Id:");

            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(l1, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            final JLabel l2 = new JLabel("");
            panel.add(l2, c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            cardId = new JTextField(30);
            panel.add(cardId, c);
        
            c.gridy++;
        }
                
                {
            // This is the first optional row. The check box decides whether the text field is
            // enabled, and clicking the label button flips the check box too. setSelected does not
            // fire action listeners, so the label's handler calls updateComponents itself.
            final LabelButton l1 = new LabelButton("Card Field Ids:");

            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(l1, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            cardFieldIdsEnabled = new JCheckBox();
            cardFieldIdsEnabled.addActionListener(e -> updateComponents());
            l1.addActionListener(e -> {
                cardFieldIdsEnabled.setSelected(!cardFieldIdsEnabled.isSelected());
                updateComponents();
            });
            panel.add(cardFieldIdsEnabled, c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            cardFieldIds = new JTextField(30);
            panel.add(cardFieldIds, c);
        
            c.gridy++;
        }
                
                {
            final LabelButton l1 = new LabelButton("After Id:");

            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(l1, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            afterIdEnabled = new JCheckBox();
            afterIdEnabled.addActionListener(e -> updateComponents());
            l1.addActionListener(e -> {
                afterIdEnabled.setSelected(!afterIdEnabled.isSelected());
                updateComponents();
            });
            panel.add(afterIdEnabled, c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            afterId = new JTextField(30);
            panel.add(afterId, c);
        
            c.gridy++;
        }
                
                {
            final LabelButton l1 = new LabelButton("Before Id:");

            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(l1, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            beforeIdEnabled = new JCheckBox();
            beforeIdEnabled.addActionListener(e -> updateComponents());
            l1.addActionListener(e -> {
                beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected());
                updateComponents();
            });
            panel.add(beforeIdEnabled, c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            beforeId = new JTextField(30);
            panel.add(beforeId, c);
        
            c.gridy++;
        }
                
                {
            final LabelButton l1 = new LabelButton("Order:");

            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(l1, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            orderEnabled = new JCheckBox();
            orderEnabled.addActionListener(e -> updateComponents());
            l1.addActionListener(e -> {
                orderEnabled.setSelected(!orderEnabled.isSelected());
                updateComponents();
            });
            panel.add(orderEnabled, c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            order = new JTextField(30);
            panel.add(order, c);
        
            c.gridy++;
        }
                
                {
            final LabelButton l1 = new LabelButton("Limit:");

            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(l1, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            limitEnabled = new JCheckBox();
            limitEnabled.addActionListener(e -> updateComponents());
            l1.addActionListener(e -> {
                limitEnabled.setSelected(!limitEnabled.isSelected());
                updateComponents();
            });
            panel.add(limitEnabled, c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The spinner's default, minimum and maximum come from the settings class, and it
            // steps by 1. The model keeps the value inside those bounds.
            limit = new JSpinner(
                new SpinnerNumberModel(
                    LookupAddresssSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
                    LookupAddresssSingleCardNodeSettings.LIMIT_MINIMUM_VALUE,
                    LookupAddresssSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE,
                    Integer.valueOf(1)
                )
            );
            panel.add(limit, c);
        
            c.gridy++;
        }
        
        {
            // The result format row lists the available ResponseMapper entries, drawn by
            // ResponseMapper's own cell renderer.
            final LabelButton l1 = new LabelButton("Result Format:");
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(l1, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            final JLabel l2 = new JLabel("");
            panel.add(l2, c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            resultFormat = new JComboBox<>(LookupAddresssSingleCardNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        }

        return panel;
    }

    
    
        /**
         * There is one text field per parameter. Each optional parameter is paired with an
         * "Enabled" check box. A field keeps its text while it is disabled.
         */
        private JTextField entityId;
        private JTextField cardId;
        private JTextField cardFieldIds;
        private JCheckBox cardFieldIdsEnabled;
        private JTextField afterId;
        private JCheckBox afterIdEnabled;
        private JTextField beforeId;
        private JCheckBox beforeIdEnabled;
        private JTextField order;
        private JCheckBox orderEnabled;
        private JSpinner limit;
        private JCheckBox limitEnabled;
    
    private JComboBox<ResponseMapper> resultFormat;
    /**
     * This settings holder is reused across load and save calls. Save overwrites every value in it
     * before validating.
     */
    private final LookupAddresssSingleCardNodeSettings nodeSettings = new LookupAddresssSingleCardNodeSettings();

    
    /**
     * Matches each optional input's enabled state to its check box. Entity id, card id and result
     * format are never disabled here, and disabling an input does not clear its text.
     */
    private void updateComponents() {
        
        cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
        afterId.setEnabled(afterIdEnabled.isSelected());
        beforeId.setEnabled(beforeIdEnabled.isSelected());
        order.setEnabled(orderEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        
        // Every value is copied, including the text of inputs that are disabled. A parameter
        // therefore keeps its text when unticked, and the enabled flags decide later whether it is
        // sent.
        nodeSettings.entityId(entityId.getText());
        nodeSettings.cardId(cardId.getText());
        nodeSettings.cardFieldIds(cardFieldIds.getText());
        nodeSettings.cardFieldIdsEnabled(cardFieldIdsEnabled.isSelected());
        nodeSettings.afterId(afterId.getText());
        nodeSettings.afterIdEnabled(afterIdEnabled.isSelected());
        nodeSettings.beforeId(beforeId.getText());
        nodeSettings.beforeIdEnabled(beforeIdEnabled.isSelected());
        nodeSettings.order(order.getText());
        nodeSettings.orderEnabled(orderEnabled.isSelected());
        // The cast relies on the spinner model holding Integer values.
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());

        // The chosen mapper is stored as its identifier string. loadSettingsFrom turns it back
        // into a mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // If validation fails, the InvalidSettingsException propagates from here before anything
        // is written to settings.
        nodeSettings.validateSettings();
        
        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        
        // The settings are read into nodeSettings first. Its getters then feed the widgets below.
        nodeSettings.loadSettingsFrom(settings);
        
        
        entityId.setText(nodeSettings.entityId());
        cardId.setText(nodeSettings.cardId());
        cardFieldIds.setText(nodeSettings.cardFieldIds());
        cardFieldIdsEnabled.setSelected(nodeSettings.cardFieldIdsEnabled());
        afterId.setText(nodeSettings.afterId());
        afterIdEnabled.setSelected(nodeSettings.afterIdEnabled());
        beforeId.setText(nodeSettings.beforeId());
        beforeIdEnabled.setSelected(nodeSettings.beforeIdEnabled());
        order.setText(nodeSettings.order());
        orderEnabled.setSelected(nodeSettings.orderEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());

        // JComboBox selects the item through equals. If the mapper is not among the listed
        // entries, the selection stays as it was.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This runs last so the enabled states match the loaded flags. The setSelected calls above
        // do not trigger the check boxes' listeners.
        updateComponents();
    }

}
