/*
 * Builds the node's configuration form as three grid rows (query, optional number, result format)
 * and moves values between those widgets and a GetConversationSuggestsNodeSettings instance.
 * Loading fills the settings object first and then copies each value into its widget, and saving
 * goes the other way and then validates and writes. The middle column holds a checkbox for the
 * optional number row and an empty label in the other rows, so the three value fields line up in
 * the third column. updateComponents keeps the number field's enabled state tied to its checkbox.
 */
package com.bratavan.nodes.spoonacular.operation.getconversationsuggests;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>GetConversationSuggestsNodeDialog</code> for the "GetConversationSuggests" Node.
 * Get a set of dialogue suggestions for what the user can say.
 */
class GetConversationSuggestsNodeDialog extends NodeDialogPane {

    /**
     * Staging object for both load and save, so that validation and key names stay in one place
     * and the dialog only copies values in and out.
     */
    private final GetConversationSuggestsNodeSettings nodeSettings = new GetConversationSuggestsNodeSettings();

    private JTextField query;
    private JTextField number;
    /**
     * Decides whether "number" is sent at all; while it is unchecked the text in the number field
     * is kept but disabled.
     */
    private JCheckBox numberEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node.
     */
    GetConversationSuggestsNodeDialog() {
        // The whole form lives in a single "Options" tab.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each cell must reset gridx, weightx,
        // fill and anchor, or it inherits the previous cell's values.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        {
            {
                // Label column: no stretch and right-aligned, so each label sits against its
                // field.
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                final LabelButton queryLabel = new LabelButton("Query:");
                panel.add(queryLabel, c);
            }

            {
                c.gridx++;
                c.anchor = GridBagConstraints.WEST;
                // Placeholder in the checkbox column, which keeps the query field in column 2 like
                // the number field.
                panel.add(new JLabel(""), c);
            }

            {
                c.gridx++;
                // Only the value column takes the extra horizontal space when the dialog is
                // widened.
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;
                query = new JTextField(30);
                panel.add(query, c);
            }
        }

        c.gridy++;
        {
            final LabelButton numberLabel;
            {
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                numberLabel = new LabelButton("Number:");
                panel.add(numberLabel, c);
            }

            {
                c.gridx++;
                c.anchor = GridBagConstraints.WEST;
                numberEnabled = new JCheckBox();
                // Both the checkbox and a click on the "Number:" label toggle the enabled state,
                // and each path calls updateComponents afterwards so the field follows the new
                // value.
                numberEnabled.addActionListener(e -> updateComponents());
                numberLabel.addActionListener(e -> {
                    numberEnabled.setSelected(!numberEnabled.isSelected());
                    updateComponents();
                });
                panel.add(numberEnabled, c);
            }

            {
                c.gridx++;
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;
                number = new JTextField(30);
                panel.add(number, c);
            }
        }

        c.gridy++;
        {
            {
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                final LabelButton resultFormatLabel = new LabelButton("Result Format:");
                panel.add(resultFormatLabel, c);
            }

            {
                c.gridx++;
                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel(""), c);
            }

            {
                c.gridx++;
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;
                // Choices come from the settings class's MAPPERS, so the combo box and
                // getResponseMapper see the same list.
                resultFormat = new JComboBox<>(GetConversationSuggestsNodeSettings.MAPPERS);
                resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
                panel.add(resultFormat, c);
            }
        }

        c.gridy++;

        return panel;
    }

    /**
     * Called after every change to the checkbox, whether by the user or by loading settings.
     */
    private void updateComponents() {
        number.setEnabled(numberEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.query(query.getText());
        nodeSettings.number(number.getText());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        // The stored value is the mapper's identifier, not the object, and getResponseMapper
        // resolves it back later.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing makes an empty query throw InvalidSettingsException, so
        // nothing is written while the query is missing.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        query.setText(nodeSettings.query());
        number.setText(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        // getResponseMapper throws if the saved identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // JCheckBox.setSelected fires no ActionEvent, so the listener never runs here and the
        // field state must be synced by hand.
        updateComponents();
    }
}
