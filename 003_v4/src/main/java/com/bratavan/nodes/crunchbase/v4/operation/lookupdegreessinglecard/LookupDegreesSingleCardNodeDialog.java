/*
 * Builds the node's single "Options" tab and moves values between its Swing widgets and the node
 * settings. createOptionsPanel lays out one row per parameter. Each row has a label, an optional
 * enable checkbox and an input widget, and the input widgets are stored in the fields. Entity Id,
 * Card Id and Result Format always apply. The other five parameters each have a checkbox, and
 * updateComponents enables an input only while its checkbox is ticked. loadSettingsFrom fills the
 * shared nodeSettings buffer and then copies it into the widgets, while saveSettingsTo copies the
 * widgets into the buffer, validates it and then writes it out.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupdegreessinglecard;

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
 * <code>NodeDialog</code> for the "LookupDegreesSingleCard" Node.
 *
 */
class LookupDegreesSingleCardNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, reused by every load and save. The widgets are always copied
     * into it, or out of it, in full, so no value from an earlier dialog session survives a save.
     */
    private final LookupDegreesSingleCardNodeSettings nodeSettings = new LookupDegreesSingleCardNodeSettings();

    /**
     * Entity Id and Card Id have no checkbox and are always saved. The node model puts them into
     * the URL path.
     */
    private JTextField entityId;
    private JTextField cardId;
    private JTextField cardFieldIds;
    /**
     * Each xxxEnabled checkbox pairs with the input declared just before it. The checkbox decides
     * whether the model sends that query parameter at all.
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
    /**
     * Holds the available response mappers. Only the identifier of the chosen mapper is saved.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node. The dialog created here
     * will show up when double clicking on a node in KNIME Analytics Platform.
     */
    LookupDegreesSingleCardNodeDialog() {

        // Builds the panel once, here, so every widget field is assigned before the framework
        // calls loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());

    }

    /**
     * Lays out rows in three columns: a right-aligned label in column 0, a checkbox or an empty
     * placeholder in column 1, and the input in column 2. Only column 2 has weightx 1, so it takes
     * all extra width. The single GridBagConstraints object is reused for every cell, so each row
     * must reset gridx, weightx, fill and anchor; any value not reset carries over from the
     * previous cell.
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
        // Empty placeholder that fills the checkbox column for a required field, which has no
        // toggle.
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
        // Ticking the checkbox directly refreshes which inputs are enabled.
        cardFieldIdsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label also flips the checkbox. JCheckBox.setSelected does not fire action
        // listeners, so updateComponents has to be called explicitly here as well.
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
        // The spinner's default, minimum and maximum come from the settings constants, with a step
        // of 1. Values changed through the spinner therefore stay within the range that the
        // settings allow.
        limit = new JSpinner(new SpinnerNumberModel(LookupDegreesSingleCardNodeSettings.LIMIT_DEFAULT_VALUE, LookupDegreesSingleCardNodeSettings.LIMIT_MINIMUM_VALUE, LookupDegreesSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // No listener is attached to this label, and Result Format has no checkbox, because a
        // format is always required.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Lists the mappers in the order given by MAPPERS. The custom renderer controls how each
        // mapper is displayed in the list.
        resultFormat = new JComboBox<>(LookupDegreesSingleCardNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Makes each optional input follow its checkbox. A disabled input keeps its text, and the
     * dialog still saves that text. The required fields and the format selector are never
     * disabled.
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

        // Every value is saved whether or not its checkbox is ticked. Text in a disabled field
        // therefore survives a round trip, and only the enabled flag decides whether the model
        // uses it.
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
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // Stores the selected mapper's identifier rather than the mapper object. getResponseMapper
        // later resolves the identifier back to a mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validates before writing. If validation throws InvalidSettingsException, the save is
        // aborted and the invalid configuration is not applied.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {

        // Loads into the buffer first, then copies each value into its widget.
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
        // JComboBox.setSelectedItem only changes the selection if the given mapper equals one of
        // the listed items. Otherwise the previous selection stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());


        // Needed after loading: setSelected does not fire the checkbox listeners, so without this
        // call the inputs would keep the enabled state of the previous load.
        updateComponents();

    }

}
