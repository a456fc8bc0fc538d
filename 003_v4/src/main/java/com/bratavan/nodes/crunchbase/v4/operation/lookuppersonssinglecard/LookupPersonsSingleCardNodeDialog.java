/*
 * Builds the single-tab settings dialog for a KNIME node that fetches one card of a person entity,
 * and moves values between its Swing widgets and a settings object. Each row is a label, an
 * optional checkbox and an input. The two ids and the result format are always in use. The other
 * five inputs are optional, and each is enabled only while its checkbox is ticked. Loading copies
 * settings into the widgets and then refreshes their enabled state. Saving copies every widget
 * back, validates the result and then serializes it.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuppersonssinglecard;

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

@SuppressWarnings("serial")
class LookupPersonsSingleCardNodeDialog extends NodeDialogPane {
    
    /**
     * Staging object for both directions. Saving fills it from the widgets before validating and
     * writing it. Loading fills it from the stored settings before the widgets read from it.
     */
    private final LookupPersonsSingleCardNodeSettings nodeSettings;
    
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
     * The panel must be built here, because every widget field is first assigned inside
     * createOptionsPanel and both load and save dereference them.
     */
    LookupPersonsSingleCardNodeDialog() {
        nodeSettings = new LookupPersonsSingleCardNodeSettings();
        addTab("Options", createOptionsPanel());
    }    
    
    /**
     * Lays out a three-column grid: the label in column 0 is anchored east, column 1 holds a
     * checkbox or an empty placeholder, and the input in column 2 takes all extra width (weightx
     * 1, horizontal fill). One GridBagConstraints is reused for every cell, so each row resets
     * gridx, weightx, fill and anchor. Otherwise the stretch settings of the previous row's input
     * would carry over to the next label.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // Because c is shared, this 2-pixel gap applies to every cell in the grid.
        c.insets = new Insets(2, 2, 2, 2);
        
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton entityIdLabel = new LabelButton("Entity Id:");
        panel.add(entityIdLabel, c);        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 on a required row, so its input lines up with the inputs
        // of the optional rows that have a checkbox there.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        entityId = new JTextField(30);
        panel.add(entityId, c);
        
        c.gridy++;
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
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton cardFieldIdsLabel = new LabelButton("Card Field Ids:");
        panel.add(cardFieldIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cardFieldIdsEnabled = new JCheckBox();
        // A ticked or cleared checkbox immediately enables or disables the input beside it.
        cardFieldIdsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox as well. setSelected does not fire the checkbox's
        // ActionListener, so updateComponents has to be called here explicitly.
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
        // The spinner is bounded by the settings' minimum and maximum with a step of 1, and starts
        // at the default value. SpinnerNumberModel throws IllegalArgumentException if the default
        // lies outside those bounds.
        limit = new JSpinner(new SpinnerNumberModel(
                LookupPersonsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
                LookupPersonsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE,
                LookupPersonsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This label gets no listener, because the result format has no checkbox to toggle.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo offers the mapper objects themselves, and the custom renderer decides how each
        // one is displayed.
        resultFormat = new JComboBox<>(LookupPersonsSingleCardNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        
        return panel;
    }

    /**
     * Ties each optional input's enabled state to its checkbox. Entity id, card id and result
     * format are never disabled. A disabled input keeps its text, and saveSettingsTo still stores
     * that text.
     */
    private void updateComponents() {
        cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
        afterId.setEnabled(afterIdEnabled.isSelected());
        beforeId.setEnabled(beforeIdEnabled.isSelected());
        order.setEnabled(orderEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
    }

    /**
     * Stores every value, including the text of unticked inputs, so a value survives being
     * switched off and on again. If validateSettings throws InvalidSettingsException, the
     * exception propagates before anything is written to settings.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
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
        // The cast unboxes the spinner's Object value. It works only while the model holds Integer
        // values, and any other Number type raises ClassCastException.
        nodeSettings.limit((int)limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // Only the selected mapper's identifier string is stored. On load, getResponseMapper turns
        // it back into the mapper object.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }
    
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
       // The stored settings must be in nodeSettings before any widget reads from it below.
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
        // The item is chosen by equality against the combo's entries. In a non-editable JComboBox,
        // a mapper that is not among them leaves the current selection unchanged.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        // The checkboxes were set with setSelected, which fires no ActionListener, so the enabled
        // state is refreshed once here.
        updateComponents();
    }
}
