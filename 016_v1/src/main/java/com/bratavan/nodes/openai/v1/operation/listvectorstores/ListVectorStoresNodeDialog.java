/*
 * Builds the node's options tab and moves values between its widgets and a
 * ListVectorStoresNodeSettings instance. Each row of a three-column grid holds a clickable label,
 * an enable checkbox or an empty placeholder, and the value widget. updateComponents greys out any
 * value whose checkbox is clear. loadSettingsFrom fills nodeSettings first and then the widgets.
 * saveSettingsTo copies the widgets back into that same object, validates it and writes it out, so
 * nodeSettings serves as working state for both directions.
 */
package com.bratavan.nodes.openai.v1.operation.listvectorstores;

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

class ListVectorStoresNodeDialog extends NodeDialogPane {

    /**
     * Reused by every load and save; both paths overwrite all ten values, so nothing left from an
     * earlier opening carries over into the next one.
     */
    private final ListVectorStoresNodeSettings nodeSettings = new ListVectorStoresNodeSettings();
    private JComboBox<String> openAIBeta;
    /**
     * Each optional parameter has a value widget and a companion checkbox. The checkbox decides
     * whether the value is stored as enabled and, through updateComponents, whether the widget can
     * be edited.
     */
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JComboBox<String> order;
    private JCheckBox orderEnabled;
    private JTextField after;
    private JCheckBox afterEnabled;
    private JTextField before;
    private JCheckBox beforeEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    ListVectorStoresNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        // Column 0 holds labels, column 1 checkboxes and column 2 values. The constraints object c
        // is reused for every cell, so each row block resets gridx, weightx, fill and anchor
        // before placing its cells.
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Rows advance by incrementing gridy at the end of each block, so a block can be moved or
        // inserted as long as it keeps that pattern.
        c.gridy = 0;

        // OpenAI Beta
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            // Labels take no extra width (weightx 0) and are right-aligned against the checkbox
            // column; only the value column gets weightx 1 and stretches horizontally.
            c.anchor = GridBagConstraints.EAST;
            final var label = new LabelButton("OpenAI Beta:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // An empty label fills the checkbox column because OpenAI Beta has no enable flag; the
            // placeholder keeps the combo in column 2 like the other rows.
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            openAIBeta = new JComboBox<>(ListVectorStoresNodeSettings.OPEN_AI_BETA_VALUES);
            panel.add(openAIBeta, c);

            c.gridy++;
        }

        // Limit
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var label = new LabelButton("Limit:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            limitEnabled = new JCheckBox();
            limitEnabled.addActionListener(e -> updateComponents());
            // A click on the label flips the checkbox by hand and then calls updateComponents
            // itself, because setSelected does not fire the checkbox's action listener.
            label.addActionListener(e -> {
                limitEnabled.setSelected(!limitEnabled.isSelected());
                updateComponents();
            });
            panel.add(limitEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The spinner uses step 1 and starts at the settings default of 20. Minimum and
            // maximum are null in the settings, which SpinnerNumberModel treats as no lower or
            // upper bound.
            limit = new JSpinner(new SpinnerNumberModel( //
                ListVectorStoresNodeSettings.LIMIT_DEFAULT_VALUE, //
                ListVectorStoresNodeSettings.LIMIT_MINIMUM_VALUE, //
                ListVectorStoresNodeSettings.LIMIT_MAXIMUM_VALUE, //
                Integer.valueOf(1)));
            panel.add(limit, c);

            c.gridy++;
        }

        // Order
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var label = new LabelButton("Order:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            orderEnabled = new JCheckBox();
            orderEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                orderEnabled.setSelected(!orderEnabled.isSelected());
                updateComponents();
            });
            panel.add(orderEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            order = new JComboBox<>(ListVectorStoresNodeSettings.ORDER_VALUES);
            panel.add(order, c);

            c.gridy++;
        }

        // After
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var label = new LabelButton("After:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            afterEnabled = new JCheckBox();
            afterEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                afterEnabled.setSelected(!afterEnabled.isSelected());
                updateComponents();
            });
            panel.add(afterEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The width of 30 columns only sets the preferred size; the text is passed on without
            // any check here.
            after = new JTextField(30);
            panel.add(after, c);

            c.gridy++;
        }

        // Before
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var label = new LabelButton("Before:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            beforeEnabled = new JCheckBox();
            beforeEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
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

        // Result Format
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var label = new LabelButton("Result Format:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            resultFormat = new JComboBox<>(ListVectorStoresNodeSettings.MAPPERS);
            // The custom renderer decides how each ResponseMapper entry is displayed in the list.
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);

            c.gridy++;
        }

        return panel;
    }

    /**
     * Enables each value widget exactly when its checkbox is selected; the OpenAI Beta and Result
     * Format combos have no checkbox and are never disabled here. It is called from every checkbox
     * and label action and at the end of loading.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        order.setEnabled(orderEnabled.isSelected());
        after.setEnabled(afterEnabled.isSelected());
        before.setEnabled(beforeEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every widget is copied, including values whose checkbox is clear, so a disabled value is
        // kept and reappears when the box is ticked again.
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        // The spinner returns its value as Object; the cast unboxes the Integer held by the number
        // model.
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.order((String) order.getSelectedItem());
        nodeSettings.orderEnabled(orderEnabled.isSelected());
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        nodeSettings.before(before.getText());
        nodeSettings.beforeEnabled(beforeEnabled.isSelected());
        // Only the mapper's identifier string is stored; getResponseMapper later finds the mapper
        // again by that string.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty OpenAI Beta or Result Format raises
        // InvalidSettingsException and the settings are not saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {

        // Missing keys fall back to the defaults in ListVectorStoresNodeSettings, so an
        // unconfigured node opens with those values.
        nodeSettings.loadSettingsFrom(settings);
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        order.setSelectedItem(nodeSettings.order());
        orderEnabled.setSelected(nodeSettings.orderEnabled());
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        before.setText(nodeSettings.before());
        beforeEnabled.setSelected(nodeSettings.beforeEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This must run after the checkboxes are set; otherwise the value widgets would keep the
        // enabled state they had before loading.
        updateComponents();
    }

}
