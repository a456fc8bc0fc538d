/*
 * Builds the node's settings dialog, a single "Options" tab laid out as a three-column grid with
 * one row per request parameter. Each row has a label, then either a checkbox or an empty
 * placeholder, then the input widget. Saving copies every widget into the shared settings object,
 * validates it and writes it out. Loading fills the settings object first, pushes its values into
 * the widgets, then calls updateComponents so each optional input's enabled state matches its
 * restored checkbox.
 */
package com.bratavan.nodes.openai.v1.operation.listfilesinvectorstorebatch;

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
 * Dialog for the list-files-in-batch node; it owns its widgets and a private settings instance
 * used only as a buffer between widgets and the framework's settings store.
 */
class ListFilesInVectorStoreBatchNodeDialog extends NodeDialogPane {

    /**
     * Reused by every load and save, so its contents at any moment reflect the last load or the
     * last attempted save.
     */
    private final ListFilesInVectorStoreBatchNodeSettings nodeSettings;

    private JComboBox<String> openAIBeta;

    private JTextField vectorStoreId;

    private JTextField batchId;

    /**
     * The spinner and its checkbox work as a pair: the checkbox only enables or disables editing,
     * and the spinner value is saved either way, so switching the checkbox off keeps the number
     * for later.
     */
    private JSpinner limit;
    private JCheckBox limitEnabled;

    private JComboBox<String> order;
    private JCheckBox orderEnabled;

    private JTextField after;
    private JCheckBox afterEnabled;

    private JTextField before;
    private JCheckBox beforeEnabled;

    private JComboBox<String> filter;
    private JCheckBox filterEnabled;

    /**
     * Holds ResponseMapper objects rather than strings; only the selected mapper's identifier is
     * written to the settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    ListFilesInVectorStoreBatchNodeDialog() {
        nodeSettings = new ListFilesInVectorStoreBatchNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row resets gridx, weightx, fill and anchor because the single GridBagConstraints object
     * is reused; GridBagLayout copies the constraints on each add, so the changes only affect
     * components added after them. Column 0 is right-aligned and does not stretch, while column 2
     * gets weightx 1 and horizontal fill so it takes any extra width.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // A 2-pixel gap around every cell, on top of the 10-pixel empty border around the panel.
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.LINE_START;
        // An empty label fills the checkbox column for rows that are always sent, keeping the
        // inputs aligned in column 2.
        panel.add(new JLabel(""), c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<>(ListFilesInVectorStoreBatchNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton vectorStoreIdLabel = new LabelButton("Vector Store Id:");
        panel.add(vectorStoreIdLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 sets only the field's preferred width in columns; it does not limit the text
        // length.
        vectorStoreId = new JTextField(30);
        panel.add(vectorStoreId, c);

        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton batchIdLabel = new LabelButton("Batch Id:");
        panel.add(batchIdLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        batchId = new JTextField(30);
        panel.add(batchId, c);

        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.LINE_START;
        limitEnabled = new JCheckBox();
        // Clicking the checkbox directly fires an action event, so updateComponents runs through
        // this listener.
        limitEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox in code; setSelected fires no action event, so
        // updateComponents must be called explicitly here.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // SpinnerNumberModel throws IllegalArgumentException unless minimum <= default <= maximum,
        // so the three settings constants must keep that order; the step of 1 gives whole numbers,
        // and saveSettingsTo casts the value to Integer.
        limit = new JSpinner(new SpinnerNumberModel(ListFilesInVectorStoreBatchNodeSettings.LIMIT_DEFAULT_VALUE, ListFilesInVectorStoreBatchNodeSettings.LIMIT_MINIMUM_VALUE, ListFilesInVectorStoreBatchNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);

        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton orderLabel = new LabelButton("Order:");
        panel.add(orderLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.LINE_START;
        orderEnabled = new JCheckBox();
        orderEnabled.addActionListener(e -> updateComponents());
        orderLabel.addActionListener(e -> {
            orderEnabled.setSelected(!orderEnabled.isSelected());
            updateComponents();
        });
        panel.add(orderEnabled, c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        order = new JComboBox<>(ListFilesInVectorStoreBatchNodeSettings.ORDER_VALUES);
        panel.add(order, c);

        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton afterLabel = new LabelButton("After:");
        panel.add(afterLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.LINE_START;
        afterEnabled = new JCheckBox();
        afterEnabled.addActionListener(e -> updateComponents());
        afterLabel.addActionListener(e -> {
            afterEnabled.setSelected(!afterEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterEnabled, c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        after = new JTextField(30);
        panel.add(after, c);

        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton beforeLabel = new LabelButton("Before:");
        panel.add(beforeLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.LINE_START;
        beforeEnabled = new JCheckBox();
        beforeEnabled.addActionListener(e -> updateComponents());
        beforeLabel.addActionListener(e -> {
            beforeEnabled.setSelected(!beforeEnabled.isSelected());
            updateComponents();
        });
        panel.add(beforeEnabled, c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        before = new JTextField(30);
        panel.add(before, c);

        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton filterLabel = new LabelButton("Filter:");
        panel.add(filterLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.LINE_START;
        filterEnabled = new JCheckBox();
        filterEnabled.addActionListener(e -> updateComponents());
        filterLabel.addActionListener(e -> {
            filterEnabled.setSelected(!filterEnabled.isSelected());
            updateComponents();
        });
        panel.add(filterEnabled, c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        filter = new JComboBox<>(ListFilesInVectorStoreBatchNodeSettings.FILTER_VALUES);
        panel.add(filter, c);

        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        // The label here is not kept in a field and gets no listener, since this row has no
        // checkbox to toggle.
        panel.add(new LabelButton("Result Format:"), c);
        ++c.gridx;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(ListFilesInVectorStoreBatchNodeSettings.MAPPERS);
        // The custom renderer controls how each ResponseMapper is shown in the list, instead of
        // its default toString text.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        ++c.gridy;

        return panel;
    }

    /**
     * Each optional input is enabled exactly when its checkbox is selected; the rows without
     * checkboxes are not touched.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        order.setEnabled(orderEnabled.isSelected());
        after.setEnabled(afterEnabled.isSelected());
        before.setEnabled(beforeEnabled.isSelected());
        filter.setEnabled(filterEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Order matters: every widget value is copied first, then validateSettings runs, and only
        // if it passes is anything written to the framework's settings, so an invalid dialog state
        // throws before any output is written.
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.vectorStoreId(vectorStoreId.getText());
        nodeSettings.batchId(batchId.getText());
        // The cast relies on the spinner model holding Integer values, as it does when built from
        // the int-valued settings constants with an Integer step.
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.order((String) order.getSelectedItem());
        nodeSettings.orderEnabled(orderEnabled.isSelected());
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        nodeSettings.before(before.getText());
        nodeSettings.beforeEnabled(beforeEnabled.isSelected());
        nodeSettings.filter((String) filter.getSelectedItem());
        nodeSettings.filterEnabled(filterEnabled.isSelected());
        // Only the mapper's identifier is stored; loading turns it back into a mapper through
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // The settings object is filled first so that every getter below reads the values just
        // loaded.
        nodeSettings.loadSettingsFrom(settings);
        // For a non-editable JComboBox, setSelectedItem only changes the selection when an equal
        // item is in the list, so a stored value that is not among OPEN_AI_BETA_VALUES leaves the
        // previous selection in place; the same holds for order, filter and resultFormat.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        vectorStoreId.setText(nodeSettings.vectorStoreId());
        batchId.setText(nodeSettings.batchId());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        order.setSelectedItem(nodeSettings.order());
        orderEnabled.setSelected(nodeSettings.orderEnabled());
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        before.setText(nodeSettings.before());
        beforeEnabled.setSelected(nodeSettings.beforeEnabled());
        filter.setSelectedItem(nodeSettings.filter());
        filterEnabled.setSelected(nodeSettings.filterEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setting the checkboxes in code fires no action listeners; without this
        // call, the inputs' enabled state would not follow the loaded flags.
        updateComponents();
    }

}
