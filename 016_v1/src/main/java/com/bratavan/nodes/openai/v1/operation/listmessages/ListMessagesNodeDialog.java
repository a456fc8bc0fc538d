/*
 * Builds the Swing options tab for listing a thread's messages and moves values between its
 * widgets and its own ListMessagesNodeSettings instance. That instance is separate from the one
 * the node model holds, so values only cross over through the NodeSettings objects the framework
 * passes in. createOptionsPanel lays out one grid row per setting, and the limit, order, after,
 * before and run id rows each carry a checkbox that switches their field on or off through
 * updateComponents. loadSettingsFrom reads stored values into the settings object and then into
 * the widgets, and saveSettingsTo reverses that path, validating before it writes.
 */
package com.bratavan.nodes.openai.v1.operation.listmessages;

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

/**
 * <code>NodeDialog</code> for the "ListMessages" Node.
 *
 */
class ListMessagesNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy used only as a go-between: loadSettingsFrom fills it from stored settings, and
     * saveSettingsTo fills it from the widgets before writing it out.
     */
    private final ListMessagesNodeSettings nodeSettings = new ListMessagesNodeSettings();

    private JComboBox<String> openAIBeta;
    private JTextField threadId;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JComboBox<String> order;
    private JCheckBox orderEnabled;
    private JTextField after;
    private JCheckBox afterEnabled;
    private JTextField before;
    private JCheckBox beforeEnabled;
    private JTextField runId;
    private JCheckBox runIdEnabled;
    /**
     * Holds ResponseMapper objects rather than strings; only the chosen mapper's identifier is
     * persisted.
     */
    private JComboBox<ResponseMapper> resultFormat;

    ListMessagesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row follows one three-column pattern on the shared constraints object c: a
     * right-aligned LabelButton at gridx 0, then a checkbox or an empty JLabel placeholder at
     * gridx 1, then the input at gridx 2 with weightx 1 and horizontal fill so it takes the spare
     * width. Because c is reused, each row resets gridx, weightx, fill and anchor before adding;
     * leaving one out would carry the previous row's value into the next label.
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
        final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Rows without an on/off switch still fill column 1 with an empty label, keeping their
        // field in column 2 like the rows that have a checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<>(ListMessagesNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton threadIdLabel = new LabelButton("Thread Id:");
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
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        // The checkbox and a click on the label both flip the same flag and then call
        // updateComponents, so the field's enabled state follows whichever control was used.
        limitEnabled.addActionListener((e) -> updateComponents());
        limitLabel.addActionListener((e) -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Integer default, minimum and maximum make getValue return an Integer, which
        // saveSettingsTo relies on when it casts. Both bounds are null here, which
        // SpinnerNumberModel treats as no lower or upper limit. The spinner starts at 20 and steps
        // by 1.
        limit = new JSpinner(
            new SpinnerNumberModel(
                ListMessagesNodeSettings.LIMIT_DEFAULT_VALUE,
                ListMessagesNodeSettings.LIMIT_MINIMUM_VALUE,
                ListMessagesNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);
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
        orderEnabled.addActionListener((e) -> updateComponents());
        orderLabel.addActionListener((e) -> {
            orderEnabled.setSelected(!orderEnabled.isSelected());
            updateComponents();
        });
        panel.add(orderEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        order = new JComboBox<>(ListMessagesNodeSettings.ORDER_VALUES);
        panel.add(order, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton afterLabel = new LabelButton("After:");
        panel.add(afterLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        afterEnabled = new JCheckBox();
        afterEnabled.addActionListener((e) -> updateComponents());
        afterLabel.addActionListener((e) -> {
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
        final LabelButton beforeLabel = new LabelButton("Before:");
        panel.add(beforeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        beforeEnabled = new JCheckBox();
        beforeEnabled.addActionListener((e) -> updateComponents());
        beforeLabel.addActionListener((e) -> {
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
        final LabelButton runIdLabel = new LabelButton("Run Id:");
        panel.add(runIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        runIdEnabled = new JCheckBox();
        runIdEnabled.addActionListener((e) -> updateComponents());
        runIdLabel.addActionListener((e) -> {
            runIdEnabled.setSelected(!runIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(runIdEnabled, c);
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
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(ListMessagesNodeSettings.MAPPERS);
        // The custom renderer decides how each mapper is shown in the list, since the items are
        // mapper objects rather than text.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Enables each optional input only when its checkbox is selected. It does not change any
     * value, so text in a disabled field is still saved and reloaded, and only the flag decides
     * whether the model sends it.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        order.setEnabled(orderEnabled.isSelected());
        after.setEnabled(afterEnabled.isSelected());
        before.setEnabled(beforeEnabled.isSelected());
        runId.setEnabled(runIdEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // Copies every widget into nodeSettings, including fields whose checkbox is off, so
        // re-enabling one later brings back the earlier text.
        nodeSettings.openAIBeta((String)openAIBeta.getSelectedItem());
        nodeSettings.threadId(threadId.getText());
        nodeSettings.limit(((Integer)limit.getValue()));
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.order((String)order.getSelectedItem());
        nodeSettings.orderEnabled(orderEnabled.isSelected());
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        nodeSettings.before(before.getText());
        nodeSettings.beforeEnabled(beforeEnabled.isSelected());
        nodeSettings.runId(runId.getText());
        nodeSettings.runIdEnabled(runIdEnabled.isSelected());
        // Stores the mapper's identifier string; on load, getResponseMapper maps it back to the
        // same MAPPERS entry.
        nodeSettings.resultFormat(
            ((ResponseMapper)resultFormat.getSelectedItem()).identifier()
        );
        // Validation runs before anything is written, so a missing thread id throws
        // InvalidSettingsException and no settings are saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // For a non-editable combo box, setSelectedItem leaves the selection unchanged when the
        // value is not one of its items, so an unknown stored beta value or order keeps whatever
        // was selected before.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        threadId.setText(nodeSettings.threadId());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        order.setSelectedItem(nodeSettings.order());
        orderEnabled.setSelected(nodeSettings.orderEnabled());
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        before.setText(nodeSettings.before());
        beforeEnabled.setSelected(nodeSettings.beforeEnabled());
        runId.setText(nodeSettings.runId());
        runIdEnabled.setSelected(nodeSettings.runIdEnabled());
        // getResponseMapper returns the instance held in MAPPERS, which is the same object the
        // combo box contains, so the selection matches. It throws if the stored identifier matches
        // no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Refreshes enabled states last, after every checkbox has its loaded value. setSelected on
        // a checkbox does not fire its action listener, so without this call the fields would keep
        // their previous enabled state.
        updateComponents();
    }
}
