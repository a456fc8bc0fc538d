/*
 * Builds a one-tab Swing form for the settings of a request that lists the steps of a run in a
 * thread, and copies values between its widgets and a ListRunStepsNodeSettings instance. Each
 * setting takes one grid row: a label, a middle cell, and an editor. For the optional settings
 * (limit, order, after, before, include), the middle cell holds a checkbox that enables the
 * editor, and clicking the label toggles that checkbox. loadSettingsFrom fills the widgets and
 * then syncs enabled states. saveSettingsTo copies every widget back, validates and writes. Both
 * depend on the widgets the constructor creates through createOptionsPanel.
 */
package com.bratavan.nodes.openai.v1.operation.listrunsteps;

import com.bratavan.nodes.openai.v1.ArrayInput;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

class ListRunStepsNodeDialog extends NodeDialogPane {

    /**
     * One settings object is reused for every load and save. saveSettingsTo overwrites each field
     * it sets before validating, so what gets written reflects the current widgets.
     */
    private final ListRunStepsNodeSettings nodeSettings = new ListRunStepsNodeSettings();

    private JComboBox<String> openAIBeta;
    private JTextField threadId;
    private JTextField runId;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JComboBox<String> order;
    private JCheckBox orderEnabled;
    private JTextField after;
    private JCheckBox afterEnabled;
    private JTextField before;
    private JCheckBox beforeEnabled;
    private ArrayInput include;
    private JCheckBox includeEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    ListRunStepsNodeDialog() {

        this.addTab("Options", createOptionsPanel());
    }

    /**
     * All cells share one GridBagConstraints that is changed cell by cell. Each row therefore
     * resets gridx, weightx, fill and anchor, because the object still holds the previous cell's
     * values. Column 0 is the right-aligned label, column 1 the checkbox or an empty placeholder,
     * and column 2 the editor, which takes all spare width through weightx 1.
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
        LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 on rows that have no checkbox, so every editor lines up
        // in column 2.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<>(ListRunStepsNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton threadIdLabel = new LabelButton("Thread Id:");
        panel.add(threadIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        threadId = new JTextField(30);
        panel.add(threadId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton runIdLabel = new LabelButton("Run Id:");
        panel.add(runIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        runId = new JTextField(30);
        panel.add(runId, c);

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
        // The checkbox and its label both lead to updateComponents. The label handler flips the
        // selection itself and calls updateComponents explicitly, because setSelected on a
        // JCheckBox fires no action event, so the checkbox's own listener would not run.
        limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner starts at the settings default, is bounded by the settings minimum and
        // maximum, and steps by 1. It stays enabled until updateComponents first runs during load.
        limit = new JSpinner(new SpinnerNumberModel(ListRunStepsNodeSettings.LIMIT_DEFAULT_VALUE,
                                                    ListRunStepsNodeSettings.LIMIT_MINIMUM_VALUE,
                                                    ListRunStepsNodeSettings.LIMIT_MAXIMUM_VALUE,
                                                    Integer.valueOf(1)));
        panel.add(limit, c);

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
        order = new JComboBox<>(ListRunStepsNodeSettings.ORDER_VALUES);
        panel.add(order, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton afterLabel = new LabelButton("After:");
        panel.add(afterLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        afterEnabled = new JCheckBox();
        afterEnabled.addActionListener(e -> updateComponents());
        afterLabel.addActionListener(e -> {
            afterEnabled.setSelected(!afterEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        after = new JTextField(30);
        panel.add(after, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton beforeLabel = new LabelButton("Before:");
        panel.add(beforeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        beforeEnabled = new JCheckBox();
        beforeEnabled.addActionListener(e -> updateComponents());
        beforeLabel.addActionListener(e -> {
            beforeEnabled.setSelected(!beforeEnabled.isSelected());
            updateComponents();
        });
        panel.add(beforeEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        before = new JTextField(30);
        panel.add(before, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton includeLabel = new LabelButton("Include[]:");
        panel.add(includeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        includeEnabled = new JCheckBox();
        includeEnabled.addActionListener(e -> updateComponents());
        includeLabel.addActionListener(e -> {
            includeEnabled.setSelected(!includeEnabled.isSelected());
            updateComponents();
        });
        panel.add(includeEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The include editor is offered the allowed values from the settings class, and its
        // entries are read back as an array in saveSettingsTo.
        include = new ArrayInput(ListRunStepsNodeSettings.INCLUDE_VALUES);
        panel.add(include, c);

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
        resultFormat = new JComboBox<>(ListRunStepsNodeSettings.MAPPERS);
        // The combo holds ResponseMapper objects rather than strings, and the custom renderer
        // controls how they are shown. saveSettingsTo later stores only the selected mapper's
        // identifier.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only the five optional editors are toggled; required fields stay editable. Disabling an
     * editor does not clear it, so its value is still saved along with the unchecked flag.
     */
    private void updateComponents() {

        limit.setEnabled(limitEnabled.isSelected());
        order.setEnabled(orderEnabled.isSelected());
        after.setEnabled(afterEnabled.isSelected());
        before.setEnabled(beforeEnabled.isSelected());
        include.setEnabled(includeEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        // Every value is saved whether or not its checkbox is ticked, and each enabled flag is
        // stored next to it. The model decides at execution time which ones to send. The casts
        // depend on the combo items being Strings here and ResponseMapper instances for
        // resultFormat.
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.threadId(threadId.getText());
        nodeSettings.runId(runId.getText());

        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.order((String) order.getSelectedItem());
        nodeSettings.orderEnabled(orderEnabled.isSelected());
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        nodeSettings.before(before.getText());
        nodeSettings.beforeEnabled(beforeEnabled.isSelected());
        nodeSettings.include(include.getValues());
        nodeSettings.includeEnabled(includeEnabled.isSelected());
        // The mapper is persisted by its identifier string. loadSettingsFrom turns it back into an
        // object through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing. If it throws InvalidSettingsException, the exception
        // propagates and nothing is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

        // The stored settings are read into nodeSettings first, and the widgets are then filled
        // from its getters.
        nodeSettings.loadSettingsFrom(settings);

        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        threadId.setText(nodeSettings.threadId());
        runId.setText(nodeSettings.runId());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        order.setSelectedItem(nodeSettings.order());
        orderEnabled.setSelected(nodeSettings.orderEnabled());
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        before.setText(nodeSettings.before());
        beforeEnabled.setSelected(nodeSettings.beforeEnabled());
        include.setValues(nodeSettings.include());
        includeEnabled.setSelected(nodeSettings.includeEnabled());
        // For a non-editable JComboBox, setSelectedItem with an item not in the list leaves the
        // current selection unchanged. The same holds for openAIBeta and order.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Called last because setting the checkboxes programmatically fires no action events, so
        // without this call the editors' enabled states would not match the loaded flags.
        updateComponents();
    }
}
