/*
 * Builds a Swing options tab for editing one request's parameters and copies values between its
 * components and a private settings object. The panel is a grid of rows, each with a label, an
 * optional checkbox and an input. Each checkbox, and a click on its label, enables or disables the
 * paired input through updateComponents. On load the settings object reads the stored values and
 * the dialog copies them into the components; on save the dialog copies the components back,
 * validates and writes.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuporganizationssinglecard;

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

@SuppressWarnings({
    "PMD.BeanMembersShouldSerialize",
    "PMD.AccessorMethodGeneration"
})
class LookupOrganizationsSingleCardNodeDialog extends NodeDialogPane {

    // Used in both directions as a staging buffer: every save sets all of its fields from the
    // components, and every load refills it from stored settings.
    private final LookupOrganizationsSingleCardNodeSettings nodeSettings =
        new LookupOrganizationsSingleCardNodeSettings();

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

    // All component fields are created inside createOptionsPanel, so they stay null until this
    // constructor runs; loadSettingsFrom and saveSettingsTo depend on that.
    LookupOrganizationsSingleCardNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    @SuppressWarnings("PMD")
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell. Column 0 holds the right-aligned label,
        // column 1 a checkbox or an empty placeholder, and column 2 the input, which alone gets
        // weightx 1 and horizontal fill so it takes the extra width. Each row resets gridx,
        // weightx, fill and anchor, because values left from the previous cell would otherwise
        // carry over.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label0 = new LabelButton("Entity Id:");
        panel.add(label0, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 on mandatory rows so their inputs line up with those of
        // the optional rows.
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
        final LabelButton label1 = new LabelButton("Card Id:");
        panel.add(label1, c);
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
        final LabelButton label2 = new LabelButton("Card Field Ids:");
        panel.add(label2, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cardFieldIdsEnabled = new JCheckBox();
        cardFieldIdsEnabled.addActionListener(e -> updateComponents());
        // A label click flips the checkbox in code, and setSelected fires no ActionEvent, so
        // updateComponents has to be called here directly.
        label2.addActionListener(e -> {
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
        final LabelButton label3 = new LabelButton("After Id:");
        panel.add(label3, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        afterIdEnabled = new JCheckBox();
        afterIdEnabled.addActionListener(e -> updateComponents());
        label3.addActionListener(e -> {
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
        final LabelButton label4 = new LabelButton("Before Id:");
        panel.add(label4, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        beforeIdEnabled = new JCheckBox();
        beforeIdEnabled.addActionListener(e -> updateComponents());
        label4.addActionListener(e -> {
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
        final LabelButton label5 = new LabelButton("Order:");
        panel.add(label5, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        orderEnabled = new JCheckBox();
        orderEnabled.addActionListener(e -> updateComponents());
        label5.addActionListener(e -> {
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
        final LabelButton label6 = new LabelButton("Limit:");
        panel.add(label6, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        label6.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Step 1, with default and bounds taken from the settings class; SpinnerNumberModel treats
        // a null minimum or maximum as no bound. Built from Integer values, the model's value is
        // an Integer, which the cast in saveSettingsTo relies on.
        limit = new JSpinner(
            new SpinnerNumberModel(LookupOrganizationsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
                LookupOrganizationsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE,
                LookupOrganizationsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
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
        // The combo box holds the very ResponseMapper instances of the static array and draws them
        // through ResponseMapper.ListCellRenderer. A JComboBox built from a non-empty array starts
        // with its first item selected.
        resultFormat = new JComboBox<>(LookupOrganizationsSingleCardNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        // Leaves gridy one past the last row; nothing more is added.
        c.gridy++;

        return panel;
    }

    // Enables each optional input only while its checkbox is selected; the entity id, card id and
    // result format fields are never disabled.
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
        // The cast to Integer holds because the spinner model was built from Integer values.
        nodeSettings.limit(((Integer) limit.getValue()).intValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // Stores the identifier of the selected mapper, not the mapper itself, so the stored
        // format matches whatever identifier that mapper reports.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // Stored values go into the settings object first, and then each one is pushed into its
        // component; the port specs are not used.
        nodeSettings.loadSettingsFrom(settings);
        // JTextField.setText with null clears the field, so an unset value shows as empty text.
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
        // Selects the mapper that the settings object resolves from the stored identifier, among
        // the instances the combo box was built from.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // setSelected above fires no action events, so the enabled state of the inputs has to be
        // synced here explicitly.
        updateComponents();
    }
}
