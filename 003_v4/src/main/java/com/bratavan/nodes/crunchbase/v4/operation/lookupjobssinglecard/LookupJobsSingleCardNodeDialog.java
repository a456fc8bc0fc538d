/*
 * Builds the Swing options tab for the job single-card lookup node and moves values between its
 * widgets and a LookupJobsSingleCardNodeSettings instance. createOptionsPanel lays out one
 * GridBagLayout row per option, and each optional option gets a checkbox that, through
 * updateComponents, enables or disables its input. loadSettingsFrom reads the stored settings into
 * nodeSettings and then into the widgets. saveSettingsTo goes the other way and validates before
 * anything is written. nodeSettings is the only state both directions share.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupjobssinglecard;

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

class LookupJobsSingleCardNodeDialog extends NodeDialogPane {

    /**
     * Reused for every load and save: widget values are copied into it before each save, and read
     * out of it after each load.
     */
    private final LookupJobsSingleCardNodeSettings nodeSettings = new LookupJobsSingleCardNodeSettings();

    /**
     * All widget fields are created in createOptionsPanel, which the constructor runs, so they are
     * non-null before any load or save call.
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
    /**
     * Holds the ResponseMapper objects themselves; the setting that gets stored is only the
     * selected mapper's identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    LookupJobsSingleCardNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row uses three columns: the label at gridx 0, a checkbox or an empty JLabel
     * placeholder at gridx 1, and the input at gridx 2 with weightx 1.0 so it takes all the extra
     * width. One GridBagConstraints object is reused for every add, which works because the layout
     * copies the constraints each time.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row resets weightx, fill and anchor, because the previous row left them set for its
        // input column.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label0 = new LabelButton("Entity Id:");
        panel.add(label0, c);
        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.WEST;
        // Required options get no checkbox, and this blank label keeps their input in column 2,
        // aligned with the other rows.
        panel.add(new JLabel(""), c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        entityId = new JTextField(30);
        panel.add(entityId, c);

        c.gridy = c.gridy + 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label1 = new LabelButton("Card Id:");
        panel.add(label1, c);
        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        cardId = new JTextField(30);
        panel.add(cardId, c);

        c.gridy = c.gridy + 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label2 = new LabelButton("Card Field Ids:");
        panel.add(label2, c);
        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.WEST;
        cardFieldIdsEnabled = new JCheckBox();
        // Clicking the checkbox itself fires an action event, so updateComponents runs straight
        // from it.
        cardFieldIdsEnabled.addActionListener(e -> updateComponents());
        // setSelected fires no action event, so the label handler toggles the box and then calls
        // updateComponents itself; without that call the text field's enabled state would not
        // follow the checkbox.
        label2.addActionListener(e -> {
            cardFieldIdsEnabled.setSelected(!cardFieldIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(cardFieldIdsEnabled, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        cardFieldIds = new JTextField(30);
        panel.add(cardFieldIds, c);

        c.gridy = c.gridy + 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label3 = new LabelButton("After Id:");
        panel.add(label3, c);
        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.WEST;
        afterIdEnabled = new JCheckBox();
        afterIdEnabled.addActionListener(e -> updateComponents());
        label3.addActionListener(e -> {
            afterIdEnabled.setSelected(!afterIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterIdEnabled, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        afterId = new JTextField(30);
        panel.add(afterId, c);

        c.gridy = c.gridy + 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label4 = new LabelButton("Before Id:");
        panel.add(label4, c);
        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.WEST;
        beforeIdEnabled = new JCheckBox();
        beforeIdEnabled.addActionListener(e -> updateComponents());
        label4.addActionListener(e -> {
            beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(beforeIdEnabled, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        beforeId = new JTextField(30);
        panel.add(beforeId, c);

        c.gridy = c.gridy + 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label5 = new LabelButton("Order:");
        panel.add(label5, c);
        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.WEST;
        orderEnabled = new JCheckBox();
        orderEnabled.addActionListener(e -> updateComponents());
        label5.addActionListener(e -> {
            orderEnabled.setSelected(!orderEnabled.isSelected());
            updateComponents();
        });
        panel.add(orderEnabled, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        order = new JTextField(30);
        panel.add(order, c);

        c.gridy = c.gridy + 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label6 = new LabelButton("Limit:");
        panel.add(label6, c);
        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        label6.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Built from the settings class's default, minimum and maximum with a step of 1. The model
        // holds Integers, which saveSettingsTo relies on when it casts getValue(). A null minimum
        // or maximum leaves that side unbounded.
        limit = new JSpinner(new SpinnerNumberModel(
                LookupJobsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
                LookupJobsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE,
                LookupJobsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy = c.gridy + 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx = c.gridx + 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx = c.gridx + 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Filled directly from the settings' MAPPERS array and drawn with the mapper's own cell
        // renderer.
        resultFormat = new JComboBox<>(LookupJobsSingleCardNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        // Only advances the row counter after the last row; nothing else is added to the panel.
        c.gridy = c.gridy + 1;

        return panel;
    }

    /**
     * Matches each optional input's enabled state to its checkbox, while Entity Id, Card Id and
     * Result Format stay enabled. A disabled input is only greyed out: saveSettingsTo still stores
     * its text or value.
     */
    private void updateComponents() {
        cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
        afterId.setEnabled(afterIdEnabled.isSelected());
        beforeId.setEnabled(beforeIdEnabled.isSelected());
        order.setEnabled(orderEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
    }

    /**
     * Copies every widget into nodeSettings, validates, and only then writes. An
     * InvalidSettingsException from validateSettings propagates before nodeSettings.saveSettingsTo
     * runs, so nothing is written. getText() returns an empty string, not null, for a blank field,
     * so a blank Entity Id fails validation.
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
        nodeSettings.limit(((Integer) limit.getValue()));
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // Stores only the selected mapper's identifier; getResponseMapper maps it back to the
        // object on the next load.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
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
        // Selects the mapper object that matches the stored identifier, so the combo box shows the
        // saved format.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last because setSelected on the checkboxes fires no action events; without this
        // call the inputs would keep whatever enabled state they had before loading.
        updateComponents();
    }

}
