/*
 * Builds the single "Options" tab of a KNIME node dialog for looking up one card of a funds
 * entity. createOptionsPanel lays out one grid row per setting: a label, an enable checkbox or an
 * empty placeholder, and the input. updateComponents greys out each optional input whose checkbox
 * is cleared. loadSettingsFrom and saveSettingsTo copy values between the widgets and a
 * LookupFundsSingleCardNodeSettings buffer, which reads or writes the KNIME settings. The widgets
 * are created in the constructor, so they exist before either method runs.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupfundssinglecard;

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
 * <code>NodeDialog</code> for the "Crunchbase" Node.
 */
class LookupFundsSingleCardNodeDialog extends NodeDialogPane {

    /**
     * Buffer shared by load and save; each call overwrites every value, so nothing carries over
     * between dialog openings except through the settings it reads.
     */
    private final LookupFundsSingleCardNodeSettings nodeSettings = new LookupFundsSingleCardNodeSettings();

    /**
     * Entity id and card id are mandatory path values, so they have no enable checkbox.
     */
    private JTextField entityId;
    private JTextField cardId;
    /**
     * Each optional value comes as a pair of an input and a checkbox; the model sends the value
     * only when its checkbox is selected.
     */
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
    /**
     * Holds ResponseMapper objects, but only the chosen mapper's identifier is stored in the
     * settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the Crunchbase node.
     */
    LookupFundsSingleCardNodeDialog() {
        final Component panel = createOptionsPanel();
        addTab("Options", panel);
    }

    /**
     * One GridBagConstraints is reused for every cell, so weightx, fill and anchor changed for one
     * cell stay in force for the next and each row must reset them. Column 0 holds the
     * right-aligned label, column 1 the checkbox, and column 2 the input, whose weightx of 1 lets
     * it take all extra width.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton entityLabel = new LabelButton("Entity Id:");
        panel.add(entityLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column in mandatory rows so the inputs stay aligned in
        // column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;
        entityId = new JTextField(30);
        panel.add(entityId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton cardLabel = new LabelButton("Card Id:");
        panel.add(cardLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1d;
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
        // Clicking the checkbox has already changed its state when this runs, so only the enabled
        // states need refreshing.
        cardFieldIdsEnabled.addActionListener(e -> updateComponents());
        // When the label fires an action, the checkbox is flipped by code; setSelected does not
        // fire the checkbox's action listeners, so updateComponents is called here directly.
        cardFieldIdsLabel.addActionListener(e -> {
            cardFieldIdsEnabled.setSelected(!cardFieldIdsEnabled.isSelected()); updateComponents();
        });
        panel.add(cardFieldIdsEnabled, c);
        c.gridx++;
        c.weightx = 1d;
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
            afterIdEnabled.setSelected(!afterIdEnabled.isSelected()); updateComponents();
        });
        panel.add(afterIdEnabled, c);
        c.gridx++;
        c.weightx = 1d;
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
            beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected()); updateComponents();
        });
        panel.add(beforeIdEnabled, c);
        c.gridx++;
        c.weightx = 1d;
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
            orderEnabled.setSelected(!orderEnabled.isSelected()); updateComponents();
        });
        panel.add(orderEnabled, c);
        c.gridx++;
        c.weightx = 1d;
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
            limitEnabled.setSelected(!limitEnabled.isSelected()); updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Spinner range and start value come from the settings class with a step of 1, so the
        // dialog cannot produce a limit outside the bounds the settings define.
        limit = new JSpinner(new SpinnerNumberModel(LookupFundsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE, LookupFundsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE, LookupFundsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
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
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Items are the settings' MAPPERS array, drawn with ResponseMapper's own cell renderer.
        resultFormat = new JComboBox<>(LookupFundsSingleCardNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Enables each optional input exactly when its checkbox is selected; mandatory fields and the
     * result format stay enabled. Called from the checkbox and label listeners and after loading.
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
        // Disabled inputs are still copied, so a value survives being switched off and back on.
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
        // The spinner value is cast to Integer before unboxing.
        nodeSettings.limit(((Integer) limit.getValue()).intValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // The identifier of the selected mapper is stored rather than the mapper object itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written; an InvalidSettingsException propagates out
        // of this method, and saveSettingsTo is then never reached.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Settings are read into the buffer first and then pushed into the widgets.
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
        // The mapper is looked up by the settings and selected in the combo box by matching it
        // against the listed items.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above fire no action listeners; without it the
        // inputs would keep the enabled state they had before loading.
        updateComponents();
}
}
