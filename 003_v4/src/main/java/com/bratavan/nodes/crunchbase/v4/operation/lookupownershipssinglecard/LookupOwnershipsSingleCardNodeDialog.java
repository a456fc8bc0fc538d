/*
 * Swing dialog that edits the settings for an ownership single-card lookup. It lays out one grid
 * row per parameter: label in column 0, an enable checkbox or a blank placeholder in column 1, and
 * the editor in column 2. Clicking an optional parameter's label toggles its checkbox, and
 * updateComponents then enables or disables each editor to match. loadSettingsFrom fills the
 * widgets from stored settings and syncs the enabled states last. saveSettingsTo copies widgets
 * back, validates, and only then writes.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupownershipssinglecard;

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

class LookupOwnershipsSingleCardNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the widgets and the stored NodeSettings. It is separate from any model's own
     * settings object, so values reach the model only through saveSettingsTo/loadSettingsFrom.
     */
    private final LookupOwnershipsSingleCardNodeSettings nodeSettings = new LookupOwnershipsSingleCardNodeSettings();

    /**
     * All widget fields are assigned in createOptionsPanel, which the constructor calls, so they
     * exist before any load or save.
     */
    private JTextField entityId;

    private JTextField cardId;

    private JTextField cardFieldIds;

    /**
     * Each enabled checkbox decides whether its value is used. The value itself is stored even
     * while unchecked, so toggling does not lose it.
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

    private JComboBox<ResponseMapper> resultFormat;

    LookupOwnershipsSingleCardNodeDialog() {
        // The dialog has a single tab holding all parameters.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every row. Each row block resets gridx, weightx,
        // fill and anchor, because values left by the previous row would otherwise carry over.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        {
            // The entity id row has no checkbox. The empty label keeps column 1 occupied so
            // required rows align with optional ones.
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
            // Only the editor column gets weightx 1, so extra dialog width goes to the editors and
            // not to labels or checkboxes.
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            entityId = new JTextField(30);
            panel.add(entityId, c);
        }

        {
            // Card id row, built like the entity id row with no enable checkbox.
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
        }

        {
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
            // Checkbox clicks fire action events, so they refresh enabled states directly. A label
            // click calls setSelected instead, which fires no ActionEvent, so that handler must
            // call updateComponents itself.
            cardFieldIdsEnabled.addActionListener(e -> updateComponents());
            cardFieldIdsLabel.addActionListener(e -> {
                cardFieldIdsEnabled.setSelected(!(cardFieldIdsEnabled.isSelected()));
                updateComponents();
            });
            panel.add(cardFieldIdsEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            cardFieldIds = new JTextField(30);
            panel.add(cardFieldIds, c);
        }

        {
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
                afterIdEnabled.setSelected(!(afterIdEnabled.isSelected()));
                updateComponents();
            });
            panel.add(afterIdEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            afterId = new JTextField(30);
            panel.add(afterId, c);
        }

        {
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
                beforeIdEnabled.setSelected(!(beforeIdEnabled.isSelected()));
                updateComponents();
            });
            panel.add(beforeIdEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            beforeId = new JTextField(30);
            panel.add(beforeId, c);
        }

        {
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
                orderEnabled.setSelected(!(orderEnabled.isSelected()));
                updateComponents();
            });
            panel.add(orderEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            order = new JTextField(30);
            panel.add(order, c);
        }

        {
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
                limitEnabled.setSelected(!(limitEnabled.isSelected()));
                updateComponents();
            });
            panel.add(limitEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Spinner bounds and start value come from settings constants, with a step of 1.
            // SpinnerNumberModel throws IllegalArgumentException if the default lies outside
            // minimum..maximum.
            limit = new JSpinner(new SpinnerNumberModel(LookupOwnershipsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
                    LookupOwnershipsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE, LookupOwnershipsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(limit, c);
        }

        {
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
            // Choices come straight from the settings' MAPPERS array, and the custom renderer
            // controls how each mapper is shown.
            resultFormat = new JComboBox<>(LookupOwnershipsSingleCardNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }
        c.gridy++;

        return panel;
    }

    /**
     * Enabled state depends only on the checkboxes. Editors start enabled until this runs, and it
     * must run after any programmatic checkbox change because setSelected fires no action
     * listener.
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
        // Texts are copied even for disabled parameters; the enabled flags stored next to them
        // decide their use.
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
        // The cast assumes the spinner model holds Integer values.
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // The mapper is stored by its identifier, not as an object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so a failure throws InvalidSettingsException and nothing
        // is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Stored settings go into the buffer object first; the widgets are then filled from its
        // getters.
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
        // For a non-editable combo box, setSelectedItem changes the selection only if the mapper
        // equals one of the MAPPERS items; otherwise the previous selection stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Runs last so editor enabled states reflect the checkboxes just set, since setSelected
        // above fired no action listener.
        updateComponents();
    }
}
