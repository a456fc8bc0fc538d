/*
 * Builds and drives the options tab for listing a thread's runs, with one widget for each field of
 * ListRunsNodeSettings. createOptionsPanel lays out one grid row per setting. It wires each
 * optional parameter's checkbox and label to updateComponents, which greys out the value widget
 * while its checkbox is clear. loadSettingsFrom fills nodeSettings from the framework's settings
 * and pushes them into the widgets. saveSettingsTo pulls widget state back into nodeSettings,
 * validates it and writes it out, and that settings object is the only state the two paths share.
 */
package com.bratavan.nodes.openai.v1.operation.listruns;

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
 * Operation to returns a list of runs belonging to a thread.
 */
class ListRunsNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, used only to convert between widgets and stored settings. It
     * is a separate instance from the one the model holds.
     */
    private final ListRunsNodeSettings nodeSettings;

    private JComboBox<String> openAIBeta;

    private JTextField threadId;

    private JSpinner limit;

    /**
     * When ticked, the limit spinner is enabled and the model sends the "limit" query parameter;
     * orderEnabled, afterEnabled and beforeEnabled follow the same pattern for their parameters.
     */
    private JCheckBox limitEnabled;

    private JComboBox<String> order;

    private JCheckBox orderEnabled;

    private JTextField after;

    private JCheckBox afterEnabled;

    private JTextField before;

    private JCheckBox beforeEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ListRunsNodeDialog() {
        nodeSettings = new ListRunsNodeSettings();
        // createOptionsPanel must run here, because loadSettingsFrom and saveSettingsTo
        // dereference the widget fields it assigns.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        // Each row uses three columns: the label at gridx 0 aligned right, a checkbox or an empty
        // placeholder at gridx 1, and the value widget at gridx 2. Only the value widget gets
        // weightx 1 and stretches horizontally.
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        {
            final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
            panel.add(openAIBetaLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // An empty label fills the checkbox column for a required setting, so its value widget
            // still lands in column 2.
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            openAIBeta = new JComboBox<>(ListRunsNodeSettings.OPEN_AI_BETA_VALUES);
            panel.add(openAIBeta, c);
            c.gridy++;
        }

        {
            // The constraints object is shared across rows, and the previous row left weightx 1,
            // fill HORIZONTAL and anchor WEST, so every row block resets them before adding its
            // label.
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
        }

        {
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
            // Clicking the label flips the checkbox by hand. setSelected fires no action event, so
            // updateComponents is called directly to keep the spinner's enabled state in step.
            limitLabel.addActionListener(e -> {
                limitEnabled.setSelected(!limitEnabled.isSelected());
                updateComponents();
            });
            panel.add(limitEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Null minimum and maximum leave SpinnerNumberModel unbounded, so only the default of
            // 20 and the step of 1 apply. The Integer arguments make getValue return an Integer,
            // which saveSettingsTo casts.
            limit = new JSpinner(
              new SpinnerNumberModel(ListRunsNodeSettings.LIMIT_DEFAULT_VALUE,
              ListRunsNodeSettings.LIMIT_MINIMUM_VALUE,
              ListRunsNodeSettings.LIMIT_MAXIMUM_VALUE,
              Integer.valueOf(1)));
            panel.add(limit, c);
            c.gridy++;
        }

        {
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
            order = new JComboBox<>(ListRunsNodeSettings.ORDER_VALUES);
            panel.add(order, c);
            c.gridy++;
        }

        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton afterLabel = new LabelButton("After:");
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
        }

        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton beforeLabel = new LabelButton("Before:");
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
        }

        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton resultFormatLabel = new LabelButton("Result Format:");
            panel.add(resultFormatLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The renderer controls how each ResponseMapper appears in the list. The combo's items
            // are the mapper objects themselves, not their identifiers.
            resultFormat = new JComboBox<>(ListRunsNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        }

        return panel;
    }

    /**
     * Enables each optional value widget exactly when its checkbox is ticked. The openAIBeta,
     * threadId and resultFormat widgets have no checkbox and are never disabled here.
     */
    private void updateComponents() {

        limit.setEnabled(limitEnabled.isSelected());
        order.setEnabled(orderEnabled.isSelected());
        after.setEnabled(afterEnabled.isSelected());
        before.setEnabled(beforeEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every widget value is copied, including those of unticked optional parameters, so text
        // in a disabled field survives a save and reload. The enabled flags alone decide whether a
        // value is used in the request.
        nodeSettings.openAIBeta((String)openAIBeta.getSelectedItem());
        nodeSettings.threadId(threadId.getText());
        nodeSettings.limit((Integer)limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.order((String)order.getSelectedItem());
        nodeSettings.orderEnabled(orderEnabled.isSelected());
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        nodeSettings.before(before.getText());
        nodeSettings.beforeEnabled(beforeEnabled.isSelected());
        // Stores only the mapper's identifier string, which getResponseMapper later resolves back
        // to the mapper.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validating before writing makes the save fail with the settings message, for example for
        // an empty Thread Id, before anything is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to the defaults in ListRunsNodeSettings, so a never-configured
        // node shows limit 20, order desc and all checkboxes clear.
        nodeSettings.loadSettingsFrom(settings);
        // On a non-editable JComboBox, a value not in the list leaves the current selection
        // unchanged.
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
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setSelected on the checkboxes fires no action event; without this call
        // the enabled states would not match the loaded flags.
        updateComponents();
    }
}
