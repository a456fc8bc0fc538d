/*
 * Builds the node's Options tab and moves values between its Swing components and a
 * LookupEventAppearancesSingleCardNodeSettings instance. The panel is one GridBagLayout grid with
 * a row per setting: a clickable label, then a checkbox for optional settings or an empty
 * placeholder, then the input. Clicks on a checkbox or its label run updateComponents, which
 * enables an optional input only while its box is ticked. loadSettingsFrom fills nodeSettings
 * first and then the components, and saveSettingsTo goes the other way and validates before
 * writing, so nodeSettings is the buffer in both directions.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupeventappearancessinglecard;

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
 * Node dialog definition.
 */
class LookupEventAppearancesSingleCardNodeDialog extends NodeDialogPane {

    /**
     * saveSettingsTo sets every value this dialog edits before validating, so values left over
     * from an earlier load do not reach the saved settings.
     */
    private final LookupEventAppearancesSingleCardNodeSettings nodeSettings = new LookupEventAppearancesSingleCardNodeSettings();

    /*
     * Dialog components
     */
    // --- OPTIONS TAB ---

    // Entity
    private JTextField entityId;

    // Card
    private JTextField cardId;

    // Card Field Ids
    private JTextField cardFieldIds;

    /**
     * Each optional input has a checkbox that only decides whether the input is enabled. The
     * input's text is passed to nodeSettings whether or not the box is ticked.
     */
    private JCheckBox cardFieldIdsEnabled;

    // Paging
    private JTextField afterId;

    private JCheckBox afterIdEnabled;

    // Paging
    private JTextField beforeId;

    private JCheckBox beforeIdEnabled;

    // Sorting
    private JTextField order;

    private JCheckBox orderEnabled;

    // Paging & Ordering
    private JSpinner limit;

    private JCheckBox limitEnabled;

    // Result Format
    private JComboBox<ResponseMapper> resultFormat;


    /**
     * New pane for configuring the node.
     */
    LookupEventAppearancesSingleCardNodeDialog() {
        super();

        /*
         * Options tab
         */
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row reuses the one constraints object c, so each row resets gridx, weightx, fill and
     * anchor before adding; skipping a reset would carry over the previous row's value. Column 0
     * holds the right-aligned label, column 1 a checkbox or an empty JLabel that keeps the columns
     * lined up, and column 2 the input. Only the input gets weightx 1, so it takes all extra
     * width.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // ------------------------ Common --------------------------
        c.gridy = 0;

        // Entity Id
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label0 = new LabelButton("Entity Id:");
        panel.add(label0, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        // Placeholder in the checkbox column, because Entity Id has no enable flag.
        panel.add(new JLabel(""), c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        entityId = new JTextField(30);
        panel.add(entityId, c);
        // Advances to the next grid row; the next row starts by setting gridx back to 0.
        c.gridy += 1;

        // Card Id
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label1 = new LabelButton("Card Id:");
        panel.add(label1, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cardId = new JTextField(30);
        panel.add(cardId, c);
        c.gridy += 1;

        // Card Field Ids
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label2 = new LabelButton("Card Field Ids:");
        panel.add(label2, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        cardFieldIdsEnabled = new JCheckBox();
        // A mouse click on the box itself fires an ActionEvent, which refreshes the enabled state
        // of the inputs.
        cardFieldIdsEnabled.addActionListener(e -> updateComponents());
        // act like label
        label2.addActionListener(e -> {
            // setSelected fires no ActionEvent, so this handler calls updateComponents itself.
            // Without that call, clicking the label would tick the box but leave the text field's
            // enabled state unchanged.
            cardFieldIdsEnabled.setSelected(!cardFieldIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(cardFieldIdsEnabled, c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cardFieldIds = new JTextField(30);
        panel.add(cardFieldIds, c);
        c.gridy += 1;

        // After Id
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label3 = new LabelButton("After Id:");
        panel.add(label3, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        // After Id, Before Id, Order and Limit repeat the Card Field Ids pattern: a checkbox in
        // column 1 that both its own clicks and its label's clicks toggle.
        afterIdEnabled = new JCheckBox();
        afterIdEnabled.addActionListener(e -> updateComponents());
        // act like label
        label3.addActionListener(e -> {
            afterIdEnabled.setSelected(!afterIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterIdEnabled, c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        afterId = new JTextField(30);
        panel.add(afterId, c);
        c.gridy += 1;

        // Before Id
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label4 = new LabelButton("Before Id:");
        panel.add(label4, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        beforeIdEnabled = new JCheckBox();
        beforeIdEnabled.addActionListener(e -> updateComponents());
        // act like label
        label4.addActionListener(e -> {
            beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(beforeIdEnabled, c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        beforeId = new JTextField(30);
        panel.add(beforeId, c);
        c.gridy += 1;

        // Order
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label5 = new LabelButton("Order:");
        panel.add(label5, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        orderEnabled = new JCheckBox();
        orderEnabled.addActionListener(e -> updateComponents());
        // act like label
        label5.addActionListener(e -> {
            orderEnabled.setSelected(!orderEnabled.isSelected());
            updateComponents();
        });
        panel.add(orderEnabled, c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        order = new JTextField(30);
        panel.add(order, c);
        c.gridy += 1;

        // Paging & Ordering
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label6 = new LabelButton("Limit:");
        panel.add(label6, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // act like label
        label6.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // SpinnerNumberModel treats a null minimum or maximum as no bound on that side. The step
        // of 1 changes the value by one per arrow click.
        limit = new JSpinner(new SpinnerNumberModel(LookupEventAppearancesSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
            LookupEventAppearancesSingleCardNodeSettings.LIMIT_MINIMUM_VALUE,
            LookupEventAppearancesSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);
        c.gridy += 1;


        // ------------------- Result format --------------------
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the mapper objects themselves. saveSettingsTo reads the identifier off the
        // selected item, and loadSettingsFrom selects the mapper object that nodeSettings returns.
        resultFormat = new JComboBox<>(LookupEventAppearancesSingleCardNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy += 1;

        return panel;
    }

    /**
     * Runs after every checkbox change and at the end of loading. It only toggles enabled state
     * and never clears text.
     */
    private void updateComponents() {
        cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
        afterId.setEnabled(afterIdEnabled.isSelected());
        beforeId.setEnabled(beforeIdEnabled.isSelected());
        order.setEnabled(orderEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
    }

    /**
     * Transfers the settings from the dialog components into the settings object.
     *
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Copies every component value into nodeSettings before checking, including the text of
        // disabled fields, so a value typed earlier is kept while its box is unticked.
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
        // The cast goes through Integer, so this line needs the spinner model to hold Integer
        // values.
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // Only the identifier string is handed to nodeSettings, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written. If it throws, the exception propagates and
        // this call adds nothing to settings.
        nodeSettings.validateSettings();

        // save settings
        nodeSettings.saveSettingsTo(settings);
    }


    /**
     * Loads the settings from settings object into the dialog components.
     *
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // nodeSettings is filled first, and the components below are set from its getters, so they
        // show whatever nodeSettings holds after loading.
        nodeSettings.loadSettingsFrom(settings);

        // JTextComponent.setText treats null as empty, so a null value clears the field. Saving
        // the dialog afterwards then writes "" instead of null.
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
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because the setSelected calls above fire no ActionEvent. Without this call, the
        // inputs would keep the enabled state they had before loading.
        updateComponents();
    }
}
