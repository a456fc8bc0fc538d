/*
 * Builds the Options tab for the realtime-session request: a JSON editor for the request body and
 * a combo box that chooses how the response becomes a table. The dialog keeps its own
 * CreateRealtimeSessionNodeSettings instance between the stored settings and the widgets.
 * loadSettingsFrom fills that instance from settings and pushes its values into the widgets.
 * saveSettingsTo pulls the widget values back into it, validates, then writes it out. Both methods
 * use widgets created by createOptionsPanel, which the constructor calls, so they depend on the
 * constructor having run.
 */
package com.bratavan.nodes.openai.v1.operation.createrealtimesession;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for POST /realtime/sessions
 *
 * @see CreateRealtimeSessionNodeModel
 */
class CreateRealtimeSessionNodeDialog extends NodeDialogPane {

    /** Settings member to save settings to file. */
    private final CreateRealtimeSessionNodeSettings nodeSettings = new CreateRealtimeSessionNodeSettings();

    /**
     * New dialog pane for POST /realtime/sessions.
     */
    CreateRealtimeSessionNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a two-row, three-column grid. Column 0 holds right-aligned labels that take no
     * spare width, and column 1 holds an empty spacer label. Column 2 holds the input, which takes
     * all spare width (weightx 1) and stretches horizontally.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps the middle cell filled so every row has the same three columns as
        // rows that place a checkbox there.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        // The field keeps the scroll pane rather than the text area, so the text is later reached
        // through getTextArea().
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        // The same GridBagConstraints object is reused for every add call and keeps the previous
        // cell's weight, fill and anchor, so each new row resets them explicitly.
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

        // Only the entries of MAPPERS can be chosen, and ResponseMapper.ListCellRenderer draws
        // each one; a JComboBox built from a non-empty array starts with its first entry selected.
        resultFormat = new JComboBox<>(CreateRealtimeSessionNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Only the identifier of the selected mapper is stored, not the mapper object itself.
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty result format throws
        // InvalidSettingsException and nothing is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        // getResponseMapper resolves the stored identifier to an entry of MAPPERS and throws
        // NoSuchElementException if none matches, so the stored result format must name one of
        // them.
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
