/*
 * Builds a one-tab Swing dialog whose rows mirror the fields of
 * LookupCategorysSingleCardNodeSettings. It moves values between the widgets and the KNIME
 * settings through one shared nodeSettings instance. loadSettingsFrom reads the settings into that
 * instance, copies each value into its widget and then refreshes which inputs are enabled.
 * saveSettingsTo copies the widgets back, validates, and only then writes. Each optional value
 * sits behind a checkbox that enables its input, and clicking the row's label toggles the same
 * checkbox.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupcategoryssinglecard;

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

class LookupCategorysSingleCardNodeDialog extends NodeDialogPane {

    /**
     * Reused as a staging buffer on every load and save, so its state is whatever the last call
     * left in it.
     */
    private final LookupCategorysSingleCardNodeSettings nodeSettings = new LookupCategorysSingleCardNodeSettings();

    /**
     * The widget fields are assigned in createOptionsPanel, which the constructor calls, and they
     * stay null until it runs.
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

    LookupCategorysSingleCardNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays the options out in a three-column grid: column 0 holds the right-aligned label, column
     * 1 holds the enable checkbox (or an empty JLabel on required rows), and column 2 holds the
     * input. Only the input gets weightx 1 and horizontal fill, so it takes any extra width. Every
     * row resets gridx, weightx, fill and anchor because one GridBagConstraints object is reused,
     * and the layout stores a copy of its values at each add.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton entityIdLabel = new LabelButton("Entity Id:");
        panel.add(entityIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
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
        final LabelButton cardIdLabel = new LabelButton("Card Id:");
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
        final LabelButton cardFieldIdsLabel = new LabelButton("Card Field Ids:");
        panel.add(cardFieldIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cardFieldIdsEnabled = new JCheckBox();
        // Refreshes the enabled states when the user clicks the checkbox itself.
        cardFieldIdsEnabled.addActionListener(e -> updateComponents());
        // setSelected on a JCheckBox fires no ActionEvent, so this handler must call
        // updateComponents after toggling; without that call the input would keep its old enabled
        // state.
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
        final LabelButton afterIdLabel = new LabelButton("After Id:");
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
        final LabelButton beforeIdLabel = new LabelButton("Before Id:");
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
        final LabelButton orderLabel = new LabelButton("Order:");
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
        final LabelButton limitLabel = new LabelButton("Limit:");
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
        // SpinnerNumberModel treats a null minimum or maximum as no bound. With an Integer start
        // value and step, getValue returns an Integer, which saveSettingsTo relies on when it
        // casts.
        limit = new JSpinner(new SpinnerNumberModel( //
                LookupCategorysSingleCardNodeSettings.LIMIT_DEFAULT_VALUE, //
                LookupCategorysSingleCardNodeSettings.LIMIT_MINIMUM_VALUE, //
                LookupCategorysSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE, //
                Integer.valueOf(1)));
        panel.add(limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the ResponseMapper objects themselves; the renderer decides how each is
        // shown, and saving keeps only the selected mapper's identifier.
        resultFormat = new JComboBox<>(LookupCategorysSingleCardNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Enables each optional input only while its checkbox is selected. A disabled input keeps its
     * text, and that text is still saved.
     */
    private void updateComponents() {
        cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
        afterId.setEnabled(afterIdEnabled.isSelected());
        beforeId.setEnabled(beforeIdEnabled.isSelected());
        order.setEnabled(orderEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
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
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // The cast holds because the combo was filled only with MAPPERS entries.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loads into nodeSettings first, so every widget below reads from one consistent state.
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
        // For a non-editable JComboBox, a mapper that is not in the list leaves the current
        // selection unchanged.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Must run last, because the setSelected calls above fire no ActionEvent; otherwise the
        // enabled states would still match the previous settings.
        updateComponents();
    }

}
